// Stand-in for the Facebook SDK's LoginResult: the token of a successful stand-in login.
package com.facebook.login

import com.facebook.AccessToken

class LoginResult internal constructor(val accessToken: AccessToken)
