/*
 * Checks that the live chat, opened from CustomerServiceActivity by a signed-in customer, starts
 * its log with that customer's name and email.
 */
package com.melrolix.miniso.customerservice

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LiveChatActivityTest : StoreTest() {

    @Test
    fun liveChatKeepsTheVisitorsName() {
        signIn()
        val service = Robolectric.buildActivity(CustomerServiceActivity::class.java).setup().get()
        service.findViewById<View>(R.id.relLiveChat).performClick()
        val chat = Robolectric.buildActivity(LiveChatActivity::class.java, shadowOf(service).nextStartedActivity).setup().get()
        // Idling lets the chat view be added before it is read.
        shadowOf(Looper.getMainLooper()).idle()

        // The container's first child is the log, and its first text view holds the name and the
        // email on separate lines.
        val log = chat.findViewById<ViewGroup>(R.id.chat_fragment_container).getChildAt(0) as ViewGroup
        assertEquals("Sara Ahmed\nsara@example.com", (log.getChildAt(0) as TextView).text.toString())
    }
}
