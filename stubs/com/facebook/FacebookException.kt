// Stand-in for the Facebook SDK's FacebookException: the error handed to FacebookCallback.onError.
package com.facebook

class FacebookException(message: String?) : RuntimeException(message)
