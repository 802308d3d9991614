// Stand-in for the Facebook SDK's CallbackManager: hands an activity result to the callback that
// was registered for its request code (LoginManager registers the login's).
package com.facebook

import android.content.Intent

interface CallbackManager {

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManagerImpl()
    }
}

internal class CallbackManagerImpl : CallbackManager {

    private val handlers = HashMap<Int, (Int, Intent?) -> Unit>()

    fun register(requestCode: Int, handler: (Int, Intent?) -> Unit) {
        handlers[requestCode] = handler
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val handler = handlers[requestCode] ?: return false
        handler(resultCode, data)
        return true
    }
}
