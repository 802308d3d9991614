// Stand-in for the Zopim chat SDK's ChatWidgetService, the floating chat widget's service. The
// stand-in shows no widget and never starts it, so stopping it finds it not running.
package com.zopim.android.sdk.widget

import android.app.Service
import android.content.Intent
import android.os.IBinder

class ChatWidgetService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
