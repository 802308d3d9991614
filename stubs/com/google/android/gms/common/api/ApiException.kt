// Stand-in for Google Play services' ApiException: a failed call with its status code
// (12501 = sign-in cancelled).
package com.google.android.gms.common.api

class ApiException(val statusCode: Int) : Exception("status $statusCode")
