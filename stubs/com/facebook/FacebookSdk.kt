// Stand-in for the Facebook SDK's FacebookSdk (sign-in services are not rebuilt): initialising needs
// no app id and opens no connection here.
package com.facebook

import android.content.Context

object FacebookSdk {

    @JvmStatic
    fun sdkInitialize(context: Context) {
    }
}
