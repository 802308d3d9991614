// Stand-in for the Pushwoosh SDK's PushwooshInApp (a push service, not rebuilt): in-app events are
// accepted and sent nowhere.
package com.pushwoosh.inapp

import com.pushwoosh.tags.TagsBundle

class PushwooshInApp private constructor() {

    fun postEvent(event: String, attributes: TagsBundle? = null) {
    }

    companion object {
        private val instance = PushwooshInApp()

        @JvmStatic
        fun getInstance(): PushwooshInApp = instance
    }
}
