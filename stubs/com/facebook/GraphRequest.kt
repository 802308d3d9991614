// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers from the account held by
// the AccessToken (no Graph API call) with the fields asked for in parameters["fields"], on the
// main thread after the caller returns.
package com.facebook

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class GraphRequest private constructor(
    private val accessToken: AccessToken?,
    private val callback: GraphJSONObjectCallback?
) {

    var parameters: Bundle = Bundle()

    fun interface GraphJSONObjectCallback {
        fun onCompleted(obj: JSONObject?, response: GraphResponse?)
    }

    fun executeAsync() {
        Handler(Looper.getMainLooper()).post {
            callback?.onCompleted(meObject(), GraphResponse())
        }
    }

    private fun meObject(): JSONObject? {
        val token = accessToken ?: return null
        val values = mapOf(
            "id" to token.userId,
            "name" to (token.firstName + " " + token.lastName).trim(),
            "email" to token.email,
            "first_name" to token.firstName,
            "last_name" to token.lastName
        )
        val fields = (parameters.getString("fields") ?: "id,name").split(",").map { it.trim() }
        val json = JSONObject()
        for (field in fields) {
            val value = values[field]
            if (!value.isNullOrEmpty()) json.put(field, value)
        }
        return json
    }

    companion object {
        @JvmStatic
        fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback?): GraphRequest {
            return GraphRequest(accessToken, callback)
        }
    }
}
