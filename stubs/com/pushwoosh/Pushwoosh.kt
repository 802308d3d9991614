// Stand-in for the Pushwoosh SDK's Pushwoosh (a push service, not rebuilt): there is no push server,
// so registering gets no token and getPushToken answers null.
package com.pushwoosh

class Pushwoosh private constructor() {

    fun registerForPushNotifications() {
    }

    fun getPushToken(): String? = null

    companion object {
        private val instance = Pushwoosh()

        @JvmStatic
        fun getInstance(): Pushwoosh = instance
    }
}
