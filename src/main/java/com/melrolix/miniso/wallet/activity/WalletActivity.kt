/*
 * Shows the signed-in user's wallet balance and transaction list, and opens the redeem sheet.
 * onCreate sets up the toolbar, builds the RecyclerView over arrListTransactions, applies fonts
 * and listeners, and then starts walletDetails. The wallet request runs on the Rx io scheduler and
 * answers on the main thread. A good answer goes to setWalletDetails, which writes the balance,
 * refills the shared list in place and toggles the empty text. The single disposable holds the
 * request, and onDestroy disposes it so a late answer cannot reach destroyed views.
 */
package com.melrolix.miniso.wallet.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.melrolix.miniso.R
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.wallet.TransactionInterface
import com.melrolix.miniso.wallet.adapter.TransactionAdapter
import com.melrolix.miniso.wallet.model.Transaction
import com.melrolix.miniso.wallet.model.WalletRequestModel
import com.melrolix.miniso.wallet.model.WalletResponseModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_wallet.*

class WalletActivity : BaseActivity(), TransactionInterface {
    // Holds the wallet request's subscription so that onDestroy can cancel it.
    private var disposable: Disposable? = null
    // Mutated in place and never replaced, because the adapter was built with this same instance.
    private val arrListTransactions = ArrayList<Transaction>()
    // Assigned in initializeFields, so setWalletDetails must not run before onCreate has reached
    // that call.
    private lateinit var adapterTransactions: TransactionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        initializeToolbar()
        // Runs before walletDetails because the response handler calls setWalletDetails, which
        // needs the adapter; with synchronous schedulers the answer can arrive inside onCreate
        // itself.
        initializeFields()
        setFonts()
        onClickListeners()
        walletDetails()
    }

    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.my_wallet)
        Global.setBackArrowColor(this, ivArrow, linBackArrow, ivToolbarHeader, txtToolbarHeader)
    }

    private fun initializeFields() {
        rvTransactions.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapterTransactions = TransactionAdapter(arrListTransactions, this)
        rvTransactions.adapter = adapterTransactions
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtBalanceLabel.typeface = Global.fontMedium
        txtBalance.typeface = Global.fontBold
        txtNoTransactions.typeface = Global.fontRegular
        txtRedeem.typeface = Global.fontButton
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener {
            onBackPressed()
        }

        txtRedeem.setOnClickListener {
            // Each tap creates a new sheet, tagged "Bottom Sheet" in supportFragmentManager.
            RedeemBottomSheet().newInstance().show(supportFragmentManager, "Bottom Sheet")
        }
    }

    /** get balance and transactions **/
    private fun walletDetails() {
        // When the status is 0 the method does nothing at all: no request, no dialog and no
        // message.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")
            // The path carries the app language as a query, and the stored user ID string is sent
            // as an Int.
            disposable = Global.getApiService().walletDetails("wallet?lang=" + Global.getLanguage(this),
                WalletRequestModel(Global.getUserID(this).toInt()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideProgressDialog()
                    // Only the first element is read; success needs a non-empty array, status 200
                    // and non-null data.
                    if (!it.isNullOrEmpty() && it[0].status == 200 && it[0].data != null) {
                        setWalletDetails(it)
                    } else {
                        // A null or empty response, or a blank message, falls back to the generic
                        // error string.
                        Global.showSnackBar(this, if (!it.isNullOrEmpty() && !it[0].message.isNullOrEmpty()) it[0].message!!
                            else resources.getString(R.string.error), linMainHolder)
                    }
                }, {
                    // A failed request also hides the dialog, so it never stays on screen.
                    hideProgressDialog()
                    Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                })
        }
    }

    /** show balance and transactions, from the wallet call or a redeemed gift card **/
    fun setWalletDetails(response: WalletResponseModel) {
        val data = response[0].data
        // A missing data block or balance shows as 0.0; for example, a null balance passes "0.0"
        // to setPriceWithCurrency.
        txtBalance.text = Global.setPriceWithCurrency(this, (data?.balance ?: 0.0).toString())
        arrListTransactions.clear()
        // Null transactions add nothing, which leaves the list empty and shows the empty text
        // below.
        arrListTransactions.addAll(data?.transactions.orEmpty())
        // A full refresh is needed because clear and addAll may change every row.
        adapterTransactions.notifyDataSetChanged()
        txtNoTransactions.visibility = if (arrListTransactions.isEmpty()) View.VISIBLE else View.GONE
        // The holder is shown only here, that is, after a successful wallet response.
        linWalletHolder.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes only when a request was started and is not already disposed.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }
}
