/*
 * Lays the stamp list out as a grid, four columns by default. Its span lookup asks the adapter
 * which positions are full width: those get every column, and every other cell gets one column.
 * Grid cells count their column from position minus the full-width items before them, so the cell
 * after a banner starts a new row. The adapter field has to be set to the StampListAdapter; until
 * then every item takes a full row.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class StampListLayoutManager(context: Context) :
    GridLayoutManager(context, SPAN_PORTRAIT_COUNT) {
    var adapter: RecyclerView.Adapter<*>? = null

    init {
        setSpanSizeLookup(object: GridLayoutManager.SpanSizeLookup() {
            override fun getSpanIndex(position: Int, spanCount: Int): Int {
                if (adapter != null && adapter is StampListAdapter) {
                    val stampListAdapter = adapter as StampListAdapter
                    var spanIndex = 0
                    if (!stampListAdapter.isMaxWidthItem(position)) {
                        // Full-width items up to this position take no span slot.
                        var index = position
                        // For example, with four columns, stamps at 0 to 3 and a banner at 4,
                        // position 5 gives 5 − 1 = 4 and 4 % 4 = 0, so it starts a new row. The
                        // loop scans every earlier position on each call.
                        for (i in 0..position) {
                            if (stampListAdapter.isMaxWidthItem(i)) {
                                index--
                            }
                        }
                        spanIndex = index % spanCount
                    }
                    return spanIndex
                }
                return position % this@StampListLayoutManager.spanCount;
            }

            override fun getSpanSize(position: Int): Int {
                if (adapter != null && adapter is StampListAdapter) {
                    return (if ((adapter as StampListAdapter).isMaxWidthItem(position)) spanCount else 1);
                } else {
                    return spanCount
                }
            }

        })
    }

    companion object {
        const val SPAN_PORTRAIT_COUNT = 4
        const val SPAN_LANDSCAPE_COUNT = 7
    }
}
