/*
 * Shows a list of regions sorted by name, grouped under single-letter headers, and passes the
 * tapped region to a CountrySelectionHandler. The base adapter uses sortList to order entityList
 * by trimmed name, initHeadersLetters to collect the distinct first letters, and getHeaderId to
 * group rows by their first character, so rows starting with the same letter share one header.
 * Header views take their letter from the row at the same position, and a tap on a row sends that
 * region's id, trimmed name and cities.
 */
package com.melrolix.miniso.address.adapter

import android.app.Activity
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.havrylyuk.alphabetrecyclerview.BaseAlphabeticalAdapter
import com.melrolix.miniso.R
import com.melrolix.miniso.address.interfaces.CountrySelectionHandler
import com.melrolix.miniso.address.model.AvailableRegionListModel
import com.melrolix.miniso.helper.Global
import java.util.TreeSet

class GovernorateAdapter(val activity: Activity, private val countrySelectionHandler: CountrySelectionHandler) :
    BaseAlphabeticalAdapter<AvailableRegionListModel?>(activity) {

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
    }

    class HeaderViewHolder(headerView: View) : RecyclerView.ViewHolder(headerView) {
        val txtListHeader: TextView = headerView.findViewById(R.id.txtListHeader)
    }

    override fun sortList() {
        if (entityList != null) {
            // A null item or name turns into the text "null" through toString, so it sorts as that
            // word rather than first or last.
            entityList.sortWith(Comparator { first, second ->
                first?.name.toString().trim().compareTo(second?.name.toString().trim())
            })
        }
    }

    override fun initHeadersLetters() {
        // TreeSet both sorts and de-duplicates, so names "Ahmadi", " Asimah" and "Farwaniya" give
        // the headers {A, F}.
        val headers = TreeSet<Char>()
        if (entityList != null) {
            for (item in entityList) {

                val itemName = item?.name?.trim()

                // Null or blank names are skipped because indexing [0] on an empty string would
                // throw.
                if (!TextUtils.isEmpty(itemName)) {
                    headers.add(item?.name.toString().trim()[0])
                }
            }
            setHeadersLetters(headers)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_country_list,
            parent, false)
        return ItemViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        holder.txtTitle.text = entityList[position]?.name?.trim()

        holder.txtTitle.setTypeface(Global.fontRegular)

        // The listener keeps the position it was bound with and reads the region's fields again at
        // tap time.
        holder.txtTitle.setOnClickListener(View.OnClickListener {
            countrySelectionHandler
                .onCountrySelected(entityList[position]?.id,
                    entityList[position]?.name?.trim(),
                    entityList[position]?.cities)
        })

    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.lv_item_country_header, parent, false)
        return HeaderViewHolder(v)
    }

    override fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        val headerViewHolder = viewHolder as HeaderViewHolder
        // Needs a non-null name that is not blank, since !! throws on null and [0] throws on an
        // empty trimmed string.
        headerViewHolder.txtListHeader.text = entityList[position]?.name!!.trim()[0].toString()
        // An empty listener makes the header clickable, so tapping it does nothing.
        headerViewHolder.txtListHeader.setOnClickListener { }
        headerViewHolder.txtListHeader.setTypeface(Global.fontBold)

        if (!Global.isEnglishLanguage(activity)) {
            headerViewHolder.txtListHeader.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END)
        }
    }

    override fun getHeaderId(position: Int): Long {
        // The id is the character code of the first letter, so 'A' gives 65, and every name
        // starting with A gets the same header.
        return entityList[position]?.name!!.trim()[0].toLong()
    }

}
