package com.melrolix.miniso.checkout.interfaces

/**
 * A payment method picked in the review step.
 */
interface PaymentInterface {
    fun onPaymentSelected(position: Int, code: String?, gateways: String?, title: String?, codPrice: String?)
}
