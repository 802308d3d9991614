/*
 * Lists home shop series with the same item_home_category row layout as the category list. The
 * whole list, the position and the click listener go to ItemsViewHolder for binding.
 */
package com.melrolix.miniso.home.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.home.interfaces.OnHomeItemClick
import com.melrolix.miniso.home.model.ItemDataModel

class HomeShopSeriesAdapter(private val arrListCategoriesAll: ArrayList<ItemDataModel>?, private val homeItemClick: OnHomeItemClick) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Throws at construction if the list is null. The caller's list is kept by reference, not
     * copied.
     */
    private var arrListCategories: ArrayList<ItemDataModel> = arrListCategoriesAll!!

    /**
     * Returns the default type, so every row uses ItemsViewHolder and onCreateViewHolder ignores
     * viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_home_category,
                parent, false
            ), parent.context
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemsViewHolder -> {
                holder.bind(arrListCategories, position, homeItemClick)
            }
        }

    }

    override fun getItemCount(): Int {
        return arrListCategories.size
    }
}
