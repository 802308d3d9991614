/*
 * Shows a list of SearchDataModel entries in a RecyclerView, with every row built from
 * lv_item_search. onCreateViewHolder inflates the row into an ItemViewHolderOrders, and
 * onBindViewHolder gives that holder the shared list, the position and the callback. The list is
 * kept by reference, so its current size sets the row count.
 */
package com.melrolix.miniso.search.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melrolix.miniso.R
import com.melrolix.miniso.search.interfaces.SearchInterface
import com.melrolix.miniso.search.model.SearchDataModel

class SearchAdapter(private val arrListSearch:ArrayList<SearchDataModel>, private val interfaceSearch: SearchInterface) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {



    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        when (holder) {
            is ItemViewHolderOrders -> holder.bind(arrListSearch, position,interfaceSearch)
        }
    }

    override fun getItemCount(): Int {
        return arrListSearch.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_search, parent, false)
        return ItemViewHolderOrders(itemView, parent.context)
    }
}
