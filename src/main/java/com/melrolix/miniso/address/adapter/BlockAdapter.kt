/*
 * Lists AvailableBlockListModel blocks in sections by first letter through
 * BaseAlphabeticalAdapter, using the same row and header layouts as AreaAdapter. Entries are
 * sorted by trimmed name, and each distinct first character becomes a header. A tap reports the
 * block's id and trimmed name to the same AreaSelectionHandler, with null where AreaAdapter passes
 * blocks.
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
import com.melrolix.miniso.address.interfaces.AreaSelectionHandler
import com.melrolix.miniso.address.model.AvailableBlockListModel
import com.melrolix.miniso.helper.Global
import java.util.TreeSet

class BlockAdapter(
    val activity: Activity,
    private val areaSelectionHandler: AreaSelectionHandler
) : BaseAlphabeticalAdapter<AvailableBlockListModel?>(
    activity
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_country_list, parent, false)
        return ItemViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewHolder = holder as ItemViewHolder
        itemViewHolder.txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        itemViewHolder.txtTitle.text = entityList[position]?.name?.trim()
        itemViewHolder.txtTitle.typeface = Global.fontRegular

        itemViewHolder.txtTitle.setOnClickListener {
            // The block is fetched when tapped, using the position captured at bind time.
            val availableBlock  = entityList[position]
            // Blocks have nothing below them, so the third argument is always null.
            areaSelectionHandler.onAreaSelected(availableBlock?.id, availableBlock?.name?.trim(),null)
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_country_header, parent, false)
        return HeaderViewHolder(v)
    }

    override fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val headerViewHolder = viewHolder as HeaderViewHolder
        // Header text is the first character of the trimmed name, e.g. " Bravo" gives "B".
        headerViewHolder.txtListHeader.text = entityList[position]?.name!!.trim()[0].toString()
        // An empty listener still marks the header clickable, so a tap on it does nothing.
        headerViewHolder.txtListHeader.setOnClickListener {  }
        headerViewHolder.txtListHeader.typeface = Global.fontBold;
        // Headers align to the end edge for any language other than English.
        if(!Global.isEnglishLanguage(activity)){headerViewHolder.txtListHeader.textAlignment = View.TEXT_ALIGNMENT_VIEW_END}
    }

    override fun sortList() {
        if (entityList != null) {

            // sort
            entityList.sortBy {
                // toString turns a null entry or name into "null", which then sorts as that word.
                // Ordering is by char code, so uppercase letters come before lowercase.
                it?.name.toString().trim()
            }
        }
    }

    override fun initHeadersLetters() {

        // vars
        val headers = TreeSet<Char>()

        // null check
        if (entityList != null) {

            // loop
            for (obj in entityList) {

                // empty case
                if (!TextUtils.isEmpty(obj?.name?.trim())) headers.add(obj?.name.toString().trim()[0])
            }

            // set header
            headersLetters = headers
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
    }

    override fun getHeaderId(position: Int): Long {
        // Rows share a header id exactly when their trimmed names start with the same character,
        // e.g. 'D' gives 68.
        return entityList[position]?.name?.trim()!![0].code.toLong()
    }

    class HeaderViewHolder(headerView: View) : RecyclerView.ViewHolder(headerView) {
        val txtListHeader: TextView

        init {
            txtListHeader = headerView.findViewById(R.id.txtListHeader)
        }
    }
}
