// Stand-in for the Facebook SDK's AccessToken. It holds the account that the stand-in login
// handed back (see com.facebook.login.LoginManager), which GraphRequest's "me" request reads.
package com.facebook

class AccessToken internal constructor(
    internal val userId: String,
    internal val email: String,
    internal val firstName: String,
    internal val lastName: String
)
