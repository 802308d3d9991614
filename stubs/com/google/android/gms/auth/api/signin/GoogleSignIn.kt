// Stand-in for Google Sign-In's GoogleSignIn (a sign-in service, not rebuilt). The account picker's
// answer is the system property `stub.google.account`, "email|display name" (e.g.
// "ann@example.com|Ann Lee"): getSignedInAccountFromIntent, given the picker's result data, hands
// back that account, or a Task failing with ApiException(12501, sign-in cancelled) when it is unset
// or there is no result data.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

object GoogleSignIn {

    const val ACCOUNT_PROPERTY = "stub.google.account"
    private const val SIGN_IN_CANCELLED = 12501

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient {
        return GoogleSignInClient(options)
    }

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val account = System.getProperty(ACCOUNT_PROPERTY)
        if (data == null || account.isNullOrEmpty()) {
            return Task(null, ApiException(SIGN_IN_CANCELLED))
        }
        val parts = account.split("|")
        return Task(GoogleSignInAccount(parts[0], parts.getOrNull(1)), null)
    }
}
