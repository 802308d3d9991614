// Stand-in for Google Play services' GooglePlayServicesUtil (a device service, not rebuilt): the
// stand-in services (maps, sign-in) are always there, so the check answers SUCCESS and there is no
// error dialog to show.
package com.google.android.gms.common

import android.app.Activity
import android.app.Dialog
import android.content.Context

object GooglePlayServicesUtil {

    @JvmStatic
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    @JvmStatic
    fun getErrorDialog(errorCode: Int, activity: Activity, requestCode: Int): Dialog? = null
}
