// Stand-in for Google Sign-In's GoogleSignInClient (a sign-in service, not rebuilt): signInIntent is
// the account picker's intent that the activity starts for a result; see GoogleSignIn for the answer.
package com.google.android.gms.auth.api.signin

import android.content.Intent

class GoogleSignInClient internal constructor(private val options: GoogleSignInOptions) {

    val signInIntent: Intent
        get() = Intent(SIGN_IN_ACTION).putExtra("requestEmail", options.requestEmail)

    fun signOut() {
    }

    companion object {
        const val SIGN_IN_ACTION = "com.google.android.gms.auth.stub.SIGN_IN"
    }
}
