// Stand-in for the Facebook SDK's AppEventsLogger (an analytics service, not rebuilt): events are
// accepted and sent nowhere.
package com.facebook.appevents

import android.content.Context
import android.os.Bundle

class AppEventsLogger private constructor() {

    fun logEvent(eventName: String, valueToSum: Double, parameters: Bundle?) {
    }

    fun logEvent(eventName: String, parameters: Bundle?) {
    }

    companion object {
        @JvmStatic
        fun newLogger(context: Context): AppEventsLogger = AppEventsLogger()
    }
}
