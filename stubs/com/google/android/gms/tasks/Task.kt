// Stand-in for Google Play services' Task: an already finished task holding a result or the
// exception it failed with.
package com.google.android.gms.tasks

class Task<TResult> internal constructor(
    private val result: TResult?,
    private val exception: Exception?
) {

    fun <X : Throwable> getResult(exceptionType: Class<X>): TResult? {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception)!!
            throw RuntimeException(exception)
        }
        return result
    }
}
