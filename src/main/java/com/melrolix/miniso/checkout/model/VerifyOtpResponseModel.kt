/*
 * Holds OTP verification results in a list that behaves as a plain ArrayList.
 */
package com.melrolix.miniso.checkout.model

import java.util.ArrayList

/**
 * Each override only forwards to super, so contains, indexOf and remove match items by data class
 * equality on status and message.
 */
class VerifyOtpResponseModel : ArrayList<VerifyOtpResponseModelItem>() {
    override fun contains(element: VerifyOtpResponseModelItem): Boolean {
        return super.contains(element)
    }
    override fun indexOf(element: VerifyOtpResponseModelItem): Int {
        return super.indexOf(element)
    }
    override fun lastIndexOf(element: VerifyOtpResponseModelItem): Int {
        return super.lastIndexOf(element)
    }
    override fun remove(element: VerifyOtpResponseModelItem): Boolean {
        return super.remove(element)
    }
    override fun removeAt(index: Int): VerifyOtpResponseModelItem {
        return super.removeAt(index)
    }
    /**
     * For an empty response, size is 0.
     */
    override val size: Int
        get() = super.size
}
