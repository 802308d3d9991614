// Stand-in for Google Play services' ConnectionResult: the status codes the app compares with.
package com.google.android.gms.common

class ConnectionResult private constructor() {
    companion object {
        const val SUCCESS = 0
    }
}
