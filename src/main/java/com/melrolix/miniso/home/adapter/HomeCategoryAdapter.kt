/*
 * Lists home categories in a RecyclerView with item_home_category rows. Each ItemViewHolder
 * receives the whole list, its position and the click listener, and does its own binding.
 */
package com.melrolix.miniso.home.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.home.interfaces.OnHomeItemClick
import com.melrolix.miniso.home.model.ItemDataModel

class HomeCategoryAdapter(
    private val arrListCategoriesAll: ArrayList<ItemDataModel>?,
    private val homeItemClick: OnHomeItemClick
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The constructor list must be non-null, or !! throws. The adapter keeps the caller's list by
     * reference, not a copy.
     */
    private var arrListCategories: ArrayList<ItemDataModel> = arrListCategoriesAll!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_home_category,
                parent, false
            ), parent.context
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                holder.bind(arrListCategories, position, homeItemClick)
            }
        }

    }

    override fun getItemCount(): Int {
        return arrListCategories.size
    }

}
