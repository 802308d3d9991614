/*
 * Reads the section once in initializeToolbar, which must run before initializeFields because the
 * list is built from the same field. A missing extra, or an extra that isn't a Faq, leaves section
 * null: the header falls back to the generic FAQ title and the list is empty. Row clicks reach
 * interfaceCms, which does nothing with them.
 */
package com.melrolix.miniso.faq.activity

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.melrolix.miniso.R
import com.melrolix.miniso.faq.adapter.CmsQuestionAnsAdapter
import com.melrolix.miniso.faq.interfaces.CmsQuestionAnswerInterface
import com.melrolix.miniso.faq.model.Faq
import com.melrolix.miniso.faq.model.FaqX
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global

import kotlinx.android.synthetic.main.activity_cms_question_ans.*

/**
 * One FAQ section, handed on by FaqActivity as the "section" extra: its title in the header and
 * its questions with their answers below.
 */
class CmsQuestionAnsActivity : BaseActivity() {

    // Null until initializeToolbar runs, and stays null when the extra is absent or not a Faq.
    private var section: Faq? = null

    // The adapter requires a handler, and this one ignores every click.
    private val interfaceCms = object : CmsQuestionAnswerInterface {
        override fun onItemClick(type: String, position: Int) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cms_question_ans)

        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        Global.setBackArrowColor(this, ivArrow, linBackArrow, ivToolbarHeader, txtToolbarHeader)
        // The safe cast yields null for a missing extra or one of another type, instead of
        // throwing.
        section = intent.getSerializableExtra("section") as? Faq
        txtToolbarHeader.text = section?.group_title ?: resources.getString(R.string.frequently_asked_questions)
    }

    private fun initializeFields() {
        rvQuestions.layoutManager = LinearLayoutManager(this)
        // Copied into a new ArrayList, so the adapter gets its own list whatever collection faqs
        // holds, and null faqs give an empty list.
        rvQuestions.adapter = CmsQuestionAnsAdapter(ArrayList<FaqX>(section?.faqs ?: ArrayList()), interfaceCms)
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.getFontNavBar()
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener { onBackPressed() }
    }
}
