// Stand-in for com.havrylyuk.alphabetrecyclerview's StickyHeadersItemDecoration: a header row above
// the first item of each header id, with the current section's header held at the top of the list
// until the next one pushes it off.
package com.havrylyuk.alphabetrecyclerview

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class StickyHeadersItemDecoration internal constructor(
    private val adapter: BaseAlphabeticalAdapter<*>
) : RecyclerView.ItemDecoration() {

    private val headers = HashMap<Long, View>()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && startsSection(position)) {
            outRect.top = header(parent, position).height
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        var previousId = RecyclerView.NO_ID
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= adapter.itemCount) continue
            val headerId = adapter.getHeaderId(position)
            if (headerId == previousId) continue
            previousId = headerId
            val header = header(parent, position)
            var top = child.top - header.height
            if (i == 0) {
                top = maxOf(0, top)
                val next = nextSectionChild(parent, i, headerId)
                if (next != null) top = minOf(top, next.top - 2 * header.height)
            }
            canvas.save()
            canvas.translate(parent.paddingLeft.toFloat(), top.toFloat())
            header.draw(canvas)
            canvas.restore()
        }
    }

    private fun startsSection(position: Int): Boolean {
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1)
    }

    private fun nextSectionChild(parent: RecyclerView, from: Int, headerId: Long): View? {
        for (j in from + 1 until parent.childCount) {
            val child = parent.getChildAt(j)
            val position = parent.getChildAdapterPosition(child)
            if (position != RecyclerView.NO_POSITION && position < adapter.itemCount &&
                adapter.getHeaderId(position) != headerId
            ) return child
        }
        return null
    }

    private fun header(parent: RecyclerView, position: Int): View {
        val headerId = adapter.getHeaderId(position)
        val header = headers.getOrPut(headerId) {
            val holder = adapter.onCreateHeaderViewHolder(parent)
            adapter.onBindHeaderViewHolder(holder, position)
            holder.itemView
        }
        val width = maxOf(0, parent.width - parent.paddingLeft - parent.paddingRight)
        if (header.width != width || header.isLayoutRequested) {
            header.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            header.layout(0, 0, header.measuredWidth, header.measuredHeight)
        }
        return header
    }
}
