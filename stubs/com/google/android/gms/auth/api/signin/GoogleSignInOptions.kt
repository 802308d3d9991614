// Stand-in for Google Sign-In's GoogleSignInOptions: what the sign-in asks for.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor(internal val requestEmail: Boolean) {

    /**
     * Copies only the email flag, unlike the SDK's builder.
     */
    class Builder(options: GoogleSignInOptions) {
        private var requestEmail = options.requestEmail

        fun requestEmail(): Builder {
            requestEmail = true
            return this
        }

        fun build(): GoogleSignInOptions = GoogleSignInOptions(requestEmail)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(false)
    }
}
