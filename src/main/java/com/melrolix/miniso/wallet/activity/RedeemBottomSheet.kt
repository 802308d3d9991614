/*
 * Shows a bottom sheet where the user types a gift-card code and redeems it through the wallet
 * API. setupDialog inflates and styles the layout, then wires the cancel button, the redeem button
 * and a text watcher. A redeem tap goes through validation and then redeemGiftCard, which sends
 * the code with the user ID and language on an IO thread and handles the reply on the main thread.
 * A reply counts as success only when its first item has status 200 and non-null data, and then
 * the host WalletActivity receives the full list; other replies close the sheet and show a
 * snackbar. The pending request is kept in disposable so onDestroy can cancel it.
 */
package com.melrolix.miniso.wallet.activity

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.wallet.model.RedeemGiftRequestModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class RedeemBottomSheet : BottomSheetDialogFragment() {

    /**
     * Holds the latest redeem request; it stays null until the first request and is replaced on
     * each later one.
     */
    private var disposable: Disposable? = null
    /**
     * Assigned in setupDialog by casting the context, so the host must be a WalletActivity;
     * reading it earlier throws.
     */
    lateinit var mActivity: WalletActivity

    fun newInstance(): RedeemBottomSheet {
        return RedeemBottomSheet()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate so that DialogStyle is set before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        mActivity = context as WalletActivity
        val contentView = View.inflate(mActivity, R.layout.fragment_redeem_bottomsheet, null)
        dialog.setContentView(contentView)
        // The content's parent is the container the dialog wraps it in, so this colors that
        // container and not the inflated layout.
        val parent = contentView.parent as View
        parent.setBackgroundColor(resources.getColor(R.color.transparent_white))

        // Starts disabled because the code field starts empty.
        dialog.findViewById<TextView>(R.id.txtRedeemNow).isEnabled = false
        dialog.findViewById<TextView>(R.id.txtTitle).typeface = Global.getFontBold()
        dialog.findViewById<TextView>(R.id.txtCancel).typeface = Global.getFontBold()
        dialog.findViewById<TextView>(R.id.txtRedeemLabel).typeface = Global.getFontMedium()
        dialog.findViewById<EditText>(R.id.edtRedeem).typeface = Global.getFontRegular()
        dialog.findViewById<TextView>(R.id.txtRedeemNow).typeface = Global.getFontButton()
        dialog.findViewById<TextView>(R.id.txtRedeemNote).typeface = Global.getFontRegular()

        dialog.findViewById<TextView>(R.id.txtRedeemNow).setOnClickListener {
            validation(dialog.findViewById<EditText>(R.id.edtRedeem).text.toString(), dialog)
        }

        dialog.findViewById<TextView>(R.id.txtCancel).setOnClickListener {
            dismiss()
        }

        // Enables the redeem button only while a code is entered
        dialog.findViewById<EditText>(R.id.edtRedeem).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int,
                                       before: Int, count: Int) {

                // Disables on empty text: typing "A" enables the button with the black background,
                // and deleting it disables it again.
                if (dialog.findViewById<EditText>(R.id.edtRedeem).text.toString().isNotEmpty().not()) {
                    dialog.findViewById<TextView>(R.id.txtRedeemNow).isEnabled = false
                    dialog.findViewById<TextView>(R.id.txtRedeemNow).background = (mActivity.getDrawable(R.drawable.btn_background_disabled))
                } else {
                    dialog.findViewById<TextView>(R.id.txtRedeemNow).isEnabled = true
                    dialog.findViewById<TextView>(R.id.txtRedeemNow).background = (mActivity.getDrawable(R.drawable.btn_background_black))
                }

            }
        })
    }

    private fun validation(redeemCode: String, dialog: Dialog) {
        // Only an empty string fails here, so a code made only of spaces is still sent.
        if (redeemCode.isEmpty()) {
            Global.showSnackBar(mActivity, getString(R.string.error_valid_gift_card), dialog.findViewById(R.id.cardMainHolder))
        } else {
            Global.hideKeyboard(mActivity)
            redeemGiftCard(redeemCode, dialog)
        }
    }

    private fun redeemGiftCard(redeemCode: String, dialog: Dialog) {
        // A status of 0 returns here, before the progress dialog, so no request is made and
        // nothing is shown.
        if (NetworkUtil.getConnectivityStatus(mActivity) == 0) {
            return
        }
        // Both the success and the error callbacks hide this dialog.
        mActivity.showProgressDialog("")
        disposable = Global.getApiService().redeemGiftCard("redeemgiftcard?lang=${Global.getLanguage(mActivity)}",
                RedeemGiftRequestModel(Global.getUserID(mActivity).toInt(), redeemCode, )).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                    mActivity.hideProgressDialog()
                    if (response.isNotEmpty()) {
                        // Only the first item of the list decides the outcome.
                        if (response[0].status != null && response[0].status == 200 && response[0].data != null) {
                            dismiss()
                            Global.hideKeyboard(mActivity)
                            Global.showSnackBar(mActivity, response[0].message.toString(), mActivity.findViewById(R.id.linMainHolder))
                            // Passes the whole response list, not only the first item.
                            mActivity.setWalletDetails(response)
                        } else {
                            dismiss()
                            // Falls back when the reply carries no message.
                            Global.showSnackBar(mActivity, (if (response[0].message != null) {
                                response[0].message
                            } else {
                                ""
                            }).toString(), mActivity.findViewById(R.id.linMainHolder))
                        }
                    } else {
                        dismiss()
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), mActivity.findViewById(R.id.linMainHolder))
                    }
                }, {
                    // A stream error hides the progress dialog but leaves the sheet open so the
                    // user can retry.
                    mActivity.hideProgressDialog()
                    Global.showSnackBar(mActivity, resources.getString(R.string.error), mActivity.findViewById(R.id.linMainHolder))
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes only a request that is still live, which drops its callbacks after the fragment
        // is gone.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }

}
