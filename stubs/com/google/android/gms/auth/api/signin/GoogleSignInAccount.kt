// Stand-in for Google Sign-In's GoogleSignInAccount: the account the stand-in sign-in hands back.
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount internal constructor(val email: String?, val displayName: String?)
