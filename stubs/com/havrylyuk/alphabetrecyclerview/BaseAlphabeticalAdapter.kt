// Stand-in for com.havrylyuk.alphabetrecyclerview's BaseAlphabeticalAdapter, as a small working
// replacement: a RecyclerView adapter over entityList that its subclass sorts (sortList) and groups
// under header letters (initHeadersLetters, getHeaderId); StickyHeadersItemDecoration draws the
// headers from onCreateHeaderViewHolder / onBindHeaderViewHolder.
package com.havrylyuk.alphabetrecyclerview

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.TreeSet

abstract class BaseAlphabeticalAdapter<T>(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    protected var entityList: MutableList<T> = ArrayList()

    protected var headersLetters: Set<Char> = TreeSet()

    fun setData(list: List<T>) {
        entityList = ArrayList(list)
        sortList()
        initHeadersLetters()
    }

    @JvmName("assignHeadersLetters")
    protected fun setHeadersLetters(letters: Set<Char>) {
        headersLetters = letters
    }

    override fun getItemCount(): Int = entityList.size

    abstract fun sortList()

    abstract fun initHeadersLetters()

    abstract fun getHeaderId(position: Int): Long

    abstract fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    abstract fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int)
}
