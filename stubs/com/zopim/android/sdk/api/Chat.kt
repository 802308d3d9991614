// Stand-in for the Zopim chat SDK's Chat: the chat session.
package com.zopim.android.sdk.api

interface Chat {
    fun hasEnded(): Boolean
}
