// Stand-in for the Zopim chat SDK's ZopimChatLogFragment: the chat screen of the current session.
// It shows the visitor's details and the messages typed so far, sends what the visitor types, and
// "End chat" ends the session (the hosting ChatListener hears onChatEnded).
package com.zopim.android.sdk.chatlog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zopim.android.sdk.api.ZopimChat
import com.zopim.android.sdk.prechat.ChatListener

open class ZopimChatLogFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val context = inflater.context
        val session = ZopimChat.session
        val visitor = ZopimChat.visitor

        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL

        val visitorDetails = TextView(context)
        visitorDetails.text = listOf(visitor.name, visitor.email, visitor.phoneNumber)
            .filter { it.isNotBlank() }.joinToString("\n")
        root.addView(visitorDetails)

        val messageList = LinearLayout(context)
        messageList.orientation = LinearLayout.VERTICAL
        for (message in session.messages) addMessage(messageList, message)
        val scroll = ScrollView(context)
        scroll.addView(messageList)
        root.addView(scroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

        val input = EditText(context)
        root.addView(input)

        val send = Button(context)
        send.text = "Send"
        send.setOnClickListener {
            val message = input.text.toString().trim()
            if (message.isNotEmpty() && !session.hasEnded()) {
                // send only appends to the in-memory list of ZopimChat.session, which this screen
                // reads back when its view is made again. Unlike the Zopim SDK, the message
                // reaches no chat server or agent.
                session.send(message)
                addMessage(messageList, message)
                input.setText("")
            }
        }
        root.addView(send)

        val endChat = Button(context)
        endChat.text = "End chat"
        endChat.setOnClickListener {
            session.end()
            (activity as? ChatListener)?.onChatEnded()
        }
        root.addView(endChat)
        return root
    }

    private fun addMessage(messageList: LinearLayout, message: String) {
        val line = TextView(messageList.context)
        line.text = message
        messageList.addView(line)
    }
}
