/*
 * Turns the options of one filter group into list rows and hands each row's drawing and click
 * handling to ItemViewFragmentHolders. The adapter stores the caller's list itself rather than a
 * copy, so selection changes made by the rows are visible to whoever owns that list.
 */
package com.melrolix.miniso.product_listing.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.product_listing.interfaces.UpdateClearTextEvent
import com.melrolix.miniso.product_listing.model.ProductListingAllFilterModel

class FilterDetailsAdapter(
    private val selectedFilterPosition: Int,
    private val onFilterItemClicked: UpdateClearTextEvent,
    private val arrListFilterDataApi: ArrayList<ProductListingAllFilterModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // The row count is the option count of the chosen group; a null options list gives zero
        // rows.
        return arrListFilterDataApi.get(selectedFilterPosition).options?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lv_item_filter_detail_data, parent, false)
        return ItemViewFragmentHolders(view, parent.context)
    }

    /**
     * The position parameter indexes into the chosen group's options, not into the list of groups.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, selectedFilterItemPosition: Int) {
        // Check if holder is an instance of ItemViewFragmentHolders
        if (holder is ItemViewFragmentHolders) {
            // Call the bind method to set data to the UI components
            holder.bind(selectedFilterItemPosition, selectedFilterPosition, onFilterItemClicked, arrListFilterDataApi)
        }
    }
}
