/*
 * Holds OTP send results in a list that behaves as a plain ArrayList.
 */
package com.melrolix.miniso.checkout.model

import java.util.ArrayList

/**
 * Each override only forwards to super, so contains, indexOf and remove match items by data class
 * equality on status, message and otp.
 */
class SendOtpResponseModel : ArrayList<SendOtpResponseModelItem>() {
    override fun contains(element: SendOtpResponseModelItem): Boolean {
        return super.contains(element)
    }
    override fun indexOf(element: SendOtpResponseModelItem): Int {
        return super.indexOf(element)
    }
    override fun lastIndexOf(element: SendOtpResponseModelItem): Int {
        return super.lastIndexOf(element)
    }
    override fun remove(element: SendOtpResponseModelItem): Boolean {
        return super.remove(element)
    }
    override fun removeAt(index: Int): SendOtpResponseModelItem {
        return super.removeAt(index)
    }
    /**
     * For an empty response, size is 0.
     */
    override val size: Int
        get() = super.size

}
