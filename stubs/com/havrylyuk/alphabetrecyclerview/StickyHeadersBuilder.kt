// Stand-in for com.havrylyuk.alphabetrecyclerview's StickyHeadersBuilder: puts the adapter on the
// RecyclerView and makes the header decoration for it.
package com.havrylyuk.alphabetrecyclerview

import androidx.recyclerview.widget.RecyclerView

class StickyHeadersBuilder {

    private var adapter: BaseAlphabeticalAdapter<*>? = null
    private var recyclerView: RecyclerView? = null

    fun setAdapter(adapter: BaseAlphabeticalAdapter<*>?): StickyHeadersBuilder {
        this.adapter = adapter
        return this
    }

    fun setRecyclerView(recyclerView: RecyclerView?): StickyHeadersBuilder {
        this.recyclerView = recyclerView
        return this
    }

    fun build(): StickyHeadersItemDecoration {
        val adapter = this.adapter!!
        recyclerView?.adapter = adapter
        return StickyHeadersItemDecoration(adapter)
    }
}
