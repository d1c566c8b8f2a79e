/*
 * Formats a millisecond count as clock text.
 */
package com.bratalia.re.watermark.utils

object FileSizeUtil {

    /**
     * 毫秒转 "mm:ss"，超过一小时为 "h:mm:ss"
     */
    fun stringForTime(timeMs: Int): String {
        // Partial seconds are dropped: 3,725,000 ms is 3725 s and gives 1:02:05, while 65,999 ms
        // gives 01:05.
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        return if (hours > 0) String.format("%d:%02d:%02d", hours, minutes, seconds)
        else String.format("%02d:%02d", minutes, seconds)
    }
}
