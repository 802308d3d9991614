// Stand-in for the Zopim chat SDK's ChatListener: the chat screen tells the activity that hosts it
// (when it implements this) that the chat loaded, started and ended.
package com.zopim.android.sdk.prechat

import com.zopim.android.sdk.api.Chat

interface ChatListener {
    fun onChatLoaded(chat: Chat)
    fun onChatInitialized()
    fun onChatEnded()
}
