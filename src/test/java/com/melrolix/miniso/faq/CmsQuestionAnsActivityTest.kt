/*
 * Opens FaqActivity, taps the first section and checks that CmsQuestionAnsActivity shows that
 * section's title and its questions with answers.
 */
package com.melrolix.miniso.faq

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.faq.activity.CmsQuestionAnsActivity
import com.melrolix.miniso.faq.activity.FaqActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CmsQuestionAnsActivityTest : StoreTest() {

    @Test
    fun faqSectionShowsItsQuestionsAndAnswers() {
        val faq = Robolectric.buildActivity(FaqActivity::class.java).setup().get()
        // Idling lets the sections load before the list is laid out.
        shadowOf(Looper.getMainLooper()).idle()
        val sections = faq.findViewById<RecyclerView>(R.id.rvCms)
        // Layout is forced so the RecyclerView creates its rows; without it, getChildAt(0) returns
        // null.
        sections.measure(0, 0); sections.layout(0, 0, 480, 800)
        sections.getChildAt(0).findViewById<View>(R.id.relMainHolder).performClick()

        val started = shadowOf(faq).nextStartedActivity
        assertEquals(CmsQuestionAnsActivity::class.java.name, started.component?.className)
        val screen = Robolectric.buildActivity(CmsQuestionAnsActivity::class.java, started).setup().get()
        // The first section is "Orders".
        assertEquals("Orders", screen.findViewById<TextView>(R.id.txtToolbarHeader).text.toString())
        val list = screen.findViewById<RecyclerView>(R.id.rvQuestions)
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        // itemCount counts every question, not only the rows that were laid out.
        assertEquals(2, list.adapter?.itemCount)
        assertEquals("How do I track my order?", list.getChildAt(0).findViewById<TextView>(R.id.txtQuestion).text.toString())
        assertEquals("Open Account, then My Orders, and tap the order.",
            list.getChildAt(0).findViewById<TextView>(R.id.txtAnswer).text.toString())
    }
}
