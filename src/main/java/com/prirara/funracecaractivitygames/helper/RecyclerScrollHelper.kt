/*
 * Keeps a hint arrow visible only while the list can still scroll down, by checking again on every
 * scroll and once after the first layout.
 */
package com.prirara.funracecaractivitygames.helper

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

/** Shows the scroll-down hint arrow while the list can still scroll down. */
class RecyclerScrollHelper(private val recyclerView: RecyclerView, private val arrow: ImageView) {

    init {
        // onScrolled is also called with (0, 0) when a layout changes the visible range
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                update()
            }
        })
        // Posted so the first check runs after layout, when the list knows its content height.
        recyclerView.post { update() }
    }

    private fun update() {
        // INVISIBLE rather than GONE keeps the arrow's space, so the layout does not shift.
        arrow.visibility = if (recyclerView.canScrollVertically(1)) View.VISIBLE else View.INVISIBLE
    }
}
