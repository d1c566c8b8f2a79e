/*
 * Builds one ffmpeg delogo command line, either as a single string or as that same string split
 * into an argument array.
 */
package com.bratalia.re.watermark.utils.ffmpeg

/**
 * FFmpeg 命令行：delogo 滤镜去除 (x, y, w, h) 区域内的水印。
 * 路径中不含空格，命令按空格拆分成参数。
 */
object FFmpegCMDCompile {

    fun removeImgWaterMark(path: String, x: Int, y: Int, w: Int, h: Int, out: String): Array<String> {
        // Example: path /a.mp4, area 10,20,30,40 and out /b.mp4 give ffmpeg, -y, -i, /a.mp4, -vf,
        // delogo=x=10:y=20:w=30:h=40 and /b.mp4.
        return removeVideoWaterMark(path, x, y, w, h, out).split(" ").toTypedArray()
    }

    fun removeVideoWaterMark(path: String, x: Int, y: Int, w: Int, h: Int, out: String): String {
        // -y makes ffmpeg overwrite out without asking.
        return "ffmpeg -y -i $path -vf delogo=x=$x:y=$y:w=$w:h=$h $out"
    }
}
