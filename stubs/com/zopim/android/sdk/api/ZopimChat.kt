// Stand-in for the Zopim chat SDK, as a small working replacement with no chat server: one chat
// session in memory that keeps the visitor's details (setVisitorInfo) and the messages the visitor
// types, shown by ZopimChatFragment / ZopimChatLogFragment. No agent answers and no reply is made up.
package com.zopim.android.sdk.api

import android.app.Activity
import com.zopim.android.sdk.model.VisitorInfo
import com.zopim.android.sdk.prechat.PreChatForm

object ZopimChat {

    private var accountKey: String? = null

    internal var visitor: VisitorInfo = VisitorInfo.Builder().build()

    internal val session = ChatSession()

    @JvmStatic
    fun init(accountKey: String) {
        this.accountKey = accountKey
    }

    @JvmStatic
    fun setVisitorInfo(visitorInfo: VisitorInfo) {
        visitor = visitorInfo
    }

    @JvmStatic
    fun resume(activity: Activity): Chat = session

    class SessionConfig {
        internal var preChatForm: PreChatForm? = null

        fun preChatForm(preChatForm: PreChatForm): SessionConfig {
            this.preChatForm = preChatForm
            return this
        }
    }
}

internal class ChatSession : Chat {

    val messages = ArrayList<String>()
    private var ended = true

    override fun hasEnded(): Boolean = ended

    fun start() {
        messages.clear()
        ended = false
    }

    fun send(message: String) {
        messages.add(message)
    }

    fun end() {
        ended = true
    }
}
