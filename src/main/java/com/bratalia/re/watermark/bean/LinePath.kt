/*
 * Pairs a path with the paint used to draw it, keeping its own copies so later changes to the
 * originals don't reach it.
 */
package com.bratalia.re.watermark.bean

import android.graphics.Paint
import android.graphics.Path

class LinePath(
        // 画在画布上的路径
        drawPath: Path
        // 画笔
        , drawPaint: Paint) {
    val drawPath: Path
    val drawPaint: Paint

    init {
        this.drawPath = Path(drawPath)
        this.drawPaint = Paint(drawPaint)
    }
}
