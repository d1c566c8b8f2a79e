/*
 * Callback for row actions in MyVideoAdapter, each given the tapped view and row index.
 */
package com.bratalia.re.watermark.adapter

import android.view.View

interface OnItemClickListener {
    /* item点击回调 */
    fun onItemDeleteClick(view: View, position: Int)

    fun onItemReNameClick(view: View, position: Int)

    fun onItemShareClick(view: View, position: Int)
}
