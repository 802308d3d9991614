/*
 * A named list of wallet response items. Each override only calls the ArrayList method it
 * replaces, so contains, indexOf, lastIndexOf, remove and removeAt behave exactly like they do on
 * a plain ArrayList.
 */
package com.melrolix.miniso.wallet.model

class WalletResponseModel : ArrayList<WalletResponseModelItem>() {
    override fun contains(element: WalletResponseModelItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: WalletResponseModelItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: WalletResponseModelItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: WalletResponseModelItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): WalletResponseModelItem {
        return super.removeAt(index)
    }
}
