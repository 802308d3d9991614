/*
 * Shows each Faq group's title in a row with a semi-bold font and attaches a click listener to the
 * row. onCreateViewHolder inflates the row layout and builds an ItemViewHolder. onBindViewHolder
 * hands that holder the list, the position and the listener, which bind then uses.
 */
package com.melrolix.miniso.faq.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melrolix.miniso.R
import com.melrolix.miniso.faq.interfaces.CmsQuestionAnswerInterface
import com.melrolix.miniso.faq.model.Faq
import com.melrolix.miniso.helper.Global

/**
 * Lists FAQ groups by their title. Tapping a row reports the group's index in arrListSections.
 */
class FaqSectionAdapter(
    private val arrListSections: ArrayList<Faq>,
    private val cmsQuestionAnswerInterface: CmsQuestionAnswerInterface
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lv_item_faq, parent, false)
        return ItemViewHolder(view, parent.context, cmsQuestionAnswerInterface)
    }

    override fun getItemCount(): Int {
        return arrListSections.size
    }

    /**
     * The holder check always passes, since onCreateViewHolder only returns ItemViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(
                arrListSections,
                position, cmsQuestionAnswerInterface
            )
        }
    }

    class ItemViewHolder(
        itemView: View, private val mActivity: Context,
        cmsQuestionAnswerInterface: CmsQuestionAnswerInterface
    ) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(
            arrListSections: ArrayList<Faq>,
            position: Int,
            cmsQuestionAnswerInterface: CmsQuestionAnswerInterface

        ) {

            val faq: Faq? = arrListSections[position]
            itemView.findViewById<TextView>(R.id.txtQuestion).text =
                faq?.group_title
            itemView.findViewById<TextView>(R.id.txtQuestion).typeface =
                Global.getFontSemiBold()

            // Each bind replaces the row's old listener, so a recycled row reports its current
            // position. That index is fixed at bind time, so it goes stale if the list changes
            // without a notify call.
            itemView.findViewById<RelativeLayout>(R.id.relMainHolder)
                .setOnClickListener(View.OnClickListener {
                    // The tag is always the literal "question", so only the position tells rows
                    // apart.
                    cmsQuestionAnswerInterface.onItemClick("question", position)
                })
        }
    }
}
