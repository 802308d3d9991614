/*
 * Shows a bottom-sheet dialog where the user enters an email address to subscribe to a newsletter.
 * setupDialog inflates the layout, applies Global fonts and keeps the submit button disabled until
 * the email field holds text. Tapping submit runs validation, which either shows an error inside
 * the sheet or calls subscribeNewsLetter. subscribeNewsLetter posts the address on an io thread
 * and handles the reply on the main thread, closing the sheet and reporting the result on the host
 * activity's layout. The pending request is kept in a field so that onDestroy can cancel it.
 */
package com.melrolix.miniso.account.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.melrolix.miniso.R
import com.melrolix.miniso.account.model.SubscribeNewsLetterRequestModel
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.home.activity.HomeActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NewsLetterBottomSheet : BottomSheetDialogFragment() {
    lateinit var mActivity: HomeActivity
    /**
     * Holds the in-flight subscription request. subscribeNewsLetter sets it and onDestroy releases
     * it.
     */
    private var disposable: Disposable?=null
    /**
     * This is an instance method, so a caller needs an existing sheet to get a new one. It passes
     * no arguments to the new sheet.
     */
    fun newInstance(): NewsLetterBottomSheet{
        return NewsLetterBottomSheet()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    @SuppressLint("RestrictedApi", "ClickableViewAccessibility")
    override fun setupDialog(dialog: Dialog, style: Int) {
        // The cast throws ClassCastException if the sheet is shown from any activity other than
        // HomeActivity. The progress dialog and snackbar calls below rely on this reference.
        mActivity=context as HomeActivity
        val contentView = View.inflate(mActivity, R.layout.fragment_bottomsheet_newsletter, null)
        dialog.setContentView(contentView)
        // The container that wraps the inflated content gets the transparent_white background, so
        // it does not paint its own colour behind the layout.
        val parent = contentView.parent as View
        parent.setBackgroundColor(resources.getColor(R.color.transparent_white))

        // Submit starts disabled because the email field starts empty. The text watcher below
        // toggles it.
        dialog.findViewById<TextView>(R.id.txtReset).isEnabled=false
        dialog.findViewById<TextView>(R.id.txtCancel).setTypeface(Global.getFontButton())
        dialog.findViewById<TextView>(R.id.txtResetTitle).setTypeface(Global.getFontNavBar())
        dialog.findViewById<TextView>(R.id.txtForgotPasswordNote).setTypeface(Global.getFontRegular())
        dialog.findViewById<EditText>(R.id.edtEmail).setTypeface(Global.getFontRegular())
        dialog.findViewById<TextView>(R.id.txtEmailLabel).setTypeface(Global.getFontMedium())
        dialog.findViewById<TextView>(R.id.txtReset).setTypeface(Global.getFontButton())
        dialog.findViewById<TextView>(R.id.txtReset).setOnClickListener {
            validation(dialog.findViewById<EditText>(R.id.edtEmail).text.toString(),dialog)
        }

        dialog.findViewById<TextView>(R.id.txtCancel).setOnClickListener { dismiss() }

        dialog.findViewById<EditText>(R.id.edtEmail).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any non-empty text, even "a", enables the button with the black background.
                // Clearing the field disables it again. The email format is checked only on tap,
                // in validation.
                if (dialog.findViewById<EditText>(R.id.edtEmail).text.toString().length>0){
                    dialog.findViewById<TextView>(R.id.txtReset).isEnabled=true
                    dialog.findViewById<TextView>(R.id.txtReset).background=
                        mActivity.getDrawable(R.drawable.btn_background_black)
                } else {
                    dialog.findViewById<TextView>(R.id.txtReset).isEnabled=false
                    dialog.findViewById<TextView>(R.id.txtReset).background=
                        mActivity.getDrawable(R.drawable.btn_background_disabled)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /* Validate the email */
    private fun validation(email: String, dialog: Dialog) {

        // For an invalid address the sheet stays open and the error snackbar is anchored to
        // cardMainHolder inside the dialog.
        if (!Global.isValidEmail(email)){
            Global.showSnackBar(
                mActivity,
                resources.getString(R.string.error_email),
                dialog.findViewById(R.id.cardMainHolder)
            )
        }else{
            subscribeNewsLetter(email,dialog)
        }
    }

    /* Call API to subscribe the email to the newsletter */
    private fun subscribeNewsLetter(email: String, dialog: Dialog) {
        // A status of 0 is treated as offline. In that case nothing happens: no progress dialog
        // and no message.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {

            mActivity.showProgressDialog("F")

            val model= SubscribeNewsLetterRequestModel(email)

            // The current language is appended as the lang query parameter of the relative path,
            // and the email is sent in the request model.
            disposable = Global.apiService.subscribeNewsLetter("customers/emailsubscribe?lang="+
                    Global.getLanguage(mActivity), model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->

                    if(result!=null && result.isNotEmpty()){
                        mActivity.hideProgressDialog()
                        this.dismiss()
                        // Only the first element of the reply list is read. A status of 200 counts
                        // as success. Any other status shows the server's message, or empty text
                        // when the message is null.
                        if (result[0].status != null && result[0].status==200) {
                            Global.showSnackBar(mActivity, getString(R.string.news_letter_subscribed), mActivity.findViewById(R.id.linMainHolder))
                        } else {
                            Global.showSnackBar(mActivity, result[0].message?:"", mActivity.findViewById(R.id.linMainHolder))
                        }
                    }else{
                        // A null or empty reply list is reported as a generic error after the
                        // sheet closes.
                        mActivity.hideProgressDialog()
                        this.dismiss()
                        Global.showSnackBar(mActivity,resources.getString(R.string.error),mActivity.findViewById(R.id.linMainHolder))
                    }

                }) { error: Throwable ->
                    mActivity.hideProgressDialog()
                    // Network or parsing failures get the same handling as an empty reply:
                    // progress hidden, sheet closed and a generic error shown.
                    this.dismiss()
                    Global.showSnackBar(
                        mActivity,
                        resources.getString(R.string.error),
                        mActivity.findViewById(R.id.linMainHolder)
                    )
                }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposing a request that is still running stops its callbacks from touching the activity
        // or this fragment after destruction.
        if (disposable!=null && disposable?.isDisposed == false){
            disposable?.dispose()
        }

    }
}
