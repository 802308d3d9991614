/*
 * Lists AvailableCityListModel areas in sections by first letter through BaseAlphabeticalAdapter.
 * sortList orders entityList by trimmed name, and initHeadersLetters gathers the distinct first
 * characters. getHeaderId gives every row with the same first character the same header id, and
 * onBindHeaderViewHolder shows that character. Tapping a row passes its id, trimmed name and
 * blocks to AreaSelectionHandler.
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
import com.melrolix.miniso.address.model.AvailableCityListModel
import com.melrolix.miniso.helper.Global
import java.util.TreeSet

class AreaAdapter(
    val activity: Activity,
    private val areaSelectionHandler: AreaSelectionHandler
) : BaseAlphabeticalAdapter<AvailableCityListModel?>(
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
        // The entry is looked up again at tap time with the position captured at bind. Unlike
        // BlockAdapter, which passes null, this passes the city's blocks as the third argument.
        itemViewHolder.txtTitle.setOnClickListener {
            // get
            val availableCity = entityList[position]

            // callbacks
            areaSelectionHandler.onAreaSelected(availableCity?.id, availableCity?.name?.trim(), entityList[position]?.blocks)
        }
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_country_header, parent, false)
        return HeaderViewHolder(v)
    }

    override fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val headerViewHolder = viewHolder as HeaderViewHolder
        // The header shows the first character of the trimmed name, e.g. "  Alpha" gives "A".
        headerViewHolder.txtListHeader.text = entityList[position]?.name!!.trim()[0].toString()
        // Setting a listener makes the header clickable, so taps on it are consumed and do
        // nothing.
        headerViewHolder.txtListHeader.setOnClickListener {  }
        headerViewHolder.txtListHeader.typeface = Global.fontBold;
        // For a non-English UI, the letter is aligned to the view's end edge, which follows the
        // layout direction.
        if(!Global.isEnglishLanguage(activity)){headerViewHolder.txtListHeader.textAlignment = View.TEXT_ALIGNMENT_VIEW_END}
    }

    override fun sortList() {
        if (entityList != null) {

            // sort
            entityList.sortBy {
                // A null entry or name becomes the text "null" and sorts under that. String order
                // is case-sensitive, so "beta" sorts after "Zulu".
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
        // The id is the first character's code, e.g. "Alpha" gives 'A', which is 65. It must match
        // the letter shown in onBindHeaderViewHolder so that rows are grouped under the right
        // header.
        return entityList[position]?.name?.trim()!![0].code.toLong()
    }

    class HeaderViewHolder(headerView: View) : RecyclerView.ViewHolder(headerView) {
        val txtListHeader: TextView

        init {
            txtListHeader = headerView.findViewById(R.id.txtListHeader)
        }
    }

}
