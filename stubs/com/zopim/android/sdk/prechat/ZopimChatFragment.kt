// Stand-in for the Zopim chat SDK's ZopimChatFragment: starts a new chat session and shows it as
// ZopimChatLogFragment does. The app's pre-chat form marks every field NOT_REQUIRED, so no form is
// shown first.
package com.zopim.android.sdk.prechat

import android.os.Bundle
import android.view.View
import com.zopim.android.sdk.api.ZopimChat
import com.zopim.android.sdk.chatlog.ZopimChatLogFragment

class ZopimChatFragment : ZopimChatLogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) ZopimChat.session.start()
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? ChatListener)?.let {
            it.onChatLoaded(ZopimChat.session)
            it.onChatInitialized()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(config: ZopimChat.SessionConfig): ZopimChatFragment = ZopimChatFragment()
    }
}
