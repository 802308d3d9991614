// Stand-in for the Branch deep-link SDK, as a small working replacement with no Branch server:
// initSession reads the deep link's query parameters from the URI that opened the app (e.g.
// com.melrolix.miniso://open?id=12&target=p&name=Bag) into a JSONObject and hands them to the listener; with no
// URI, or one without parameters, the object is empty.
package io.branch.referral

import android.app.Activity
import android.content.Context
import android.net.Uri
import org.json.JSONObject

class Branch private constructor() {

    fun interface BranchReferralInitListener {
        fun onInitFinished(referringParams: JSONObject?, error: BranchError?)
    }

    fun initSession(callback: BranchReferralInitListener?, data: Uri?, activity: Activity?) {
        val params = JSONObject()
        if (data != null && data.isHierarchical) {
            for (name in data.queryParameterNames) {
                params.put(name, data.getQueryParameter(name))
            }
        }
        callback?.onInitFinished(params, null)
    }

    companion object {
        private val instance = Branch()

        @JvmStatic
        fun getAutoInstance(context: Context): Branch = instance

        @JvmStatic
        fun getInstance(): Branch = instance

        @JvmStatic
        fun disableDebugMode() {
        }

        @JvmStatic
        fun disableLogging() {
        }
    }
}
