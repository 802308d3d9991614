/*
 * Shows categories in a RecyclerView and lets a search string narrow them. The adapter keeps the
 * full list and a shown list that starts as the same object. The Filter builds a matching subset
 * on a worker thread in performFiltering and swaps it in on the main thread in publishResults.
 * After that, the item count and binding read the new list. Each row is an ItemViewHolder whose
 * clicks go to the given interface.
 */
package com.melrolix.miniso.shops.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.shops.interfaces.ShopsCategoryInterface
import com.melrolix.miniso.shops.model.CategoryResponseModel
import java.util.Locale

class ShopsCategoryAdapter(
    private val arrListCategoriesAll: ArrayList<CategoryResponseModel?>,
    private val interfaceShopsCategory: ShopsCategoryInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var arrListCategories: ArrayList<CategoryResponseModel?> = arrListCategoriesAll

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                holder.bind(arrListCategories, position, interfaceShopsCategory)
            }
        }
    }

    override fun getItemCount(): Int {
        return arrListCategories.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.lv_item_shop_categories, parent, false
            ), parent.context
        )
    }


    fun getFilter(): Filter {
        return object : Filter() {
            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
                // Replaces the shown list with what performFiltering returned and redraws every
                // row, since matches can change at any position.
                arrListCategories = filterResults.values as ArrayList<CategoryResponseModel?>
                notifyDataSetChanged()
            }

            override fun performFiltering(charSequence: CharSequence?): FilterResults {

                val filterString = charSequence?.toString()?.lowercase(Locale.getDefault())
                val results = FilterResults()
                // an empty or missing query keeps the full list
                val filteredList =
                    if ((filterString?.length ?: 0) != 0) arrListCategoriesAll.filter { category ->
                        category?.name.toString().lowercase(Locale.getDefault()).contains(filterString!!)
                    } else arrListCategoriesAll
                results.values = filteredList
                return results
            }
        }
    }
}
