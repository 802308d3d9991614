// Stand-in for the Facebook SDK's FacebookCallback: the answer of a Facebook Login.
package com.facebook

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}
