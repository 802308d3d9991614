// Stand-in for Firebase Auth (a sign-in service, not rebuilt): the app never signs in with it, so
// there is no session to end.
package com.google.firebase.auth

class FirebaseAuth private constructor() {

    fun signOut() {
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
