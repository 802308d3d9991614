// Stand-in for the Facebook SDK's LoginManager (Facebook Login is a sign-in service, not rebuilt).
// logInWithReadPermissions starts a login intent for a result (request code 64206); when that result
// reaches the activity's CallbackManager.onActivityResult, the login answers from the system
// property `stub.facebook.account`, "id|email|first|last" (email may be empty, e.g.
// "1001|ann@example.com|Ann|Lee"): RESULT_OK with the property set gives onSuccess with a token for
// that account, a malformed value gives onError, anything else (no property, a cancelled result)
// gives onCancel.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookCallback
import com.facebook.FacebookException

class LoginManager private constructor() {

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>?) {
        val intent = Intent(LOGIN_ACTION)
            .putStringArrayListExtra("permissions", ArrayList(permissions ?: emptyList()))
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>?) {
        (callbackManager as? CallbackManagerImpl)?.register(LOGIN_REQUEST_CODE) { resultCode, _ ->
            val account = System.getProperty(ACCOUNT_PROPERTY)
            if (resultCode != Activity.RESULT_OK || account.isNullOrEmpty()) {
                callback?.onCancel()
            } else {
                val parts = account.split("|")
                if (parts.size < 4) {
                    callback?.onError(FacebookException("$ACCOUNT_PROPERTY is not id|email|first|last"))
                } else {
                    callback?.onSuccess(LoginResult(AccessToken(parts[0], parts[1], parts[2], parts[3])))
                }
            }
        }
    }

    fun logOut() {
    }

    companion object {
        const val LOGIN_ACTION = "com.facebook.stub.LOGIN"
        const val LOGIN_REQUEST_CODE = 64206
        const val ACCOUNT_PROPERTY = "stub.facebook.account"

        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
