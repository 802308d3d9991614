/*
 * Shows each FaqX of a list as a row holding its question and its answer, with the answer turned
 * from HTML into trimmed plain text. onCreateViewHolder inflates the row and passes the parent's
 * context to ItemViewHolder, and bind uses that context to pick the question's font by language.
 * Each bind reads the list by position, so the list must not shrink without the adapter being
 * told.
 */
package com.melrolix.miniso.faq.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melrolix.miniso.R
import com.melrolix.miniso.faq.interfaces.CmsQuestionAnswerInterface
import com.melrolix.miniso.faq.model.FaqX
import com.melrolix.miniso.helper.Global

class CmsQuestionAnsAdapter(
    private val arrListQuestions: ArrayList<FaqX>,
    private val cmsQuestionAnswerInterface: CmsQuestionAnswerInterface
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only ItemViewHolder is ever created, so the type check in onBindViewHolder always passes.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lv_item_cms_question_ans, parent, false)
        return ItemViewHolder(view, parent.context, cmsQuestionAnswerInterface)
    }

    override fun getItemCount(): Int {
        return arrListQuestions.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(
                arrListQuestions,
                position, cmsQuestionAnswerInterface
            )
        }
    }

    class ItemViewHolder(
        itemView: View,
        private val mActivity: Context,
        cmsQuestionAnswerInterface: CmsQuestionAnswerInterface
    ) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(
            arrListQuestions: ArrayList<FaqX>,
            position: Int,
            cmsQuestionAnswerInterface: CmsQuestionAnswerInterface

        ) {

            val question: FaqX = arrListQuestions[position]
            itemView.findViewById<TextView>(R.id.txtQuestion).text = question.title
            // toString drops the spans that fromHtml builds, so tags vanish and their formatting
            // is not kept; trim then removes leading and trailing whitespace, such as newlines
            // left by block tags.
            itemView.findViewById<TextView>(R.id.txtAnswer).text =
                Html.fromHtml(question.content).toString().trim()

            // In English the question uses the semi-bold font and in any other language the bold
            // one, while the answer always uses the regular font.
            if (Global.isEnglishLanguage(mActivity))
                itemView.findViewById<TextView>(R.id.txtQuestion).typeface =
                    Global.getFontSemiBold()
            else
                itemView.findViewById<TextView>(R.id.txtQuestion).typeface = Global.getFontBold()

            itemView.findViewById<TextView>(R.id.txtAnswer).typeface = Global.getFontRegular()

        }
    }
}
