/*
 * Shows a bottom sheet that asks for an email and sends a forgot-password request for it, then
 * reports the result on the login screen. setupDialog builds the sheet and wires its listeners. A
 * tap on Reset goes through validation, then forgotPassword, which makes an RxJava call off the
 * main thread and handles the result on the main thread. mActivity is set in setupDialog and used
 * by every later step, and disposable holds the running request so onDestroy can cancel it.
 */
package com.melrolix.miniso.forgot_password.fragment

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.melrolix.miniso.R
import com.melrolix.miniso.forgot_password.model.ForgotPasswordRequest
import com.melrolix.miniso.forgot_password.model.ForgotPasswordResponseModel
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.login.activity.LoginActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ForgotPasswordBottomSheet : BottomSheetDialogFragment() {

    /**
     * Assigned only in setupDialog, so any use before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActivity: LoginActivity
    private var disposable: Disposable? = null

    /**
     * An instance method that returns a new fragment with no arguments bundle.
     */
    fun newInstance(): ForgotPasswordBottomSheet {
        return ForgotPasswordBottomSheet()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {

        // Throws ClassCastException unless the host context is a LoginActivity.
        this.mActivity=(context as LoginActivity)
        val contentView = View.inflate(mActivity, R.layout.fragment_bottomsheet, null)
        // The view is inflated with no root, so it only has a parent once it is attached here, and
        // the next step recolours that parent.
        dialog.setContentView(contentView)
        contentView.parent.let {
            (it as View).setBackgroundColor(resources.getColor(R.color.transparent_white))
        }
        // Starts disabled because the field starts empty, and the TextWatcher below turns it on
        // and off.
        dialog.findViewById<TextView>(R.id.txtReset)!!.isEnabled = false
        dialog.findViewById<TextView>(R.id.txtCancel)!!.typeface = Global.fontButton
        dialog.findViewById<TextView>(R.id.txtResetTitle)!!.typeface = Global.fontNavBar
        dialog.findViewById<TextView>(R.id.txtForgotPasswordNote)!!.typeface = Global.fontRegular
        dialog.findViewById<EditText>(R.id.edtEmail)!!.typeface = Global.fontRegular
        dialog.findViewById<TextView>(R.id.txtEmailLabel)!!.typeface = Global.fontMedium
        dialog.findViewById<TextView>(R.id.txtReset)!!.typeface = Global.fontButton

        dialog.findViewById<TextView>(R.id.txtReset)!!.setOnClickListener {
            // Read when the button is tapped and passed on untrimmed.
            val email=dialog.findViewById<EditText>(R.id.edtEmail)!!.text.toString()
            validation(email,dialog)
        }

        dialog.findViewById<TextView>(R.id.txtCancel)!!.setOnClickListener {
            this.dismiss()
        }

        // The reset button is only enabled while an email is entered
        dialog.findViewById<EditText>(R.id.edtEmail)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only checks that the text is not empty, so a single "a" enables the button. The
                // email format is checked later in validation.
                if(dialog.findViewById<EditText>(R.id.edtEmail)!!.text.toString().isNotEmpty()){
                    dialog.findViewById<TextView>(R.id.txtReset)!!.isEnabled = true
                    dialog.findViewById<TextView>(R.id.txtReset)!!.background = mActivity.getDrawable(R.drawable.btn_background_black)
                }else{
                    dialog.findViewById<TextView>(R.id.txtReset)!!.isEnabled = false
                    dialog.findViewById<TextView>(R.id.txtReset)!!.background = mActivity.getDrawable(R.drawable.btn_background_disabled)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    private fun validation(email: String, dialog: Dialog) {
        // On an invalid email the sheet stays open, and the snackbar is anchored to cardMainHolder
        // inside the dialog.
        if(!Global.isValidEmail(email)){
            Global.showSnackBar(mActivity, resources.getString(R.string.error_email),dialog.findViewById<CardView>(R.id.cardMainHolder)!!)
        }else{
            forgotPassword(email,dialog)
        }
    }

    private fun forgotPassword(email: String, dialog: Dialog) {

        // When the status is 0, the method returns without sending a request or showing a message.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            mActivity.showProgressDialog("F")
            val request = ForgotPasswordRequest(email)
            // The language goes in as a query parameter. Subscribing on io and observing on the
            // main thread lets the callbacks touch views.
            disposable = Global.apiService.forgotPasswordApi("customers/forgotPassword?lang=${
               Global.getLanguage(mActivity)}",request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: ForgotPasswordResponseModel? ->
                    if (result != null) {
                        // Every branch hides the progress dialog and dismisses the sheet before
                        // showing the snackbar. That is why the snackbar is anchored to the
                        // activity's linMainHolder rather than to the dialog.
                        mActivity.hideProgressDialog()
                        this.dismiss()
                        //Check the reset request status
                        if (result.status != null && result.status==200) {
                            // Success requires a status of exactly 200. Any other status shows the
                            // server message, or an empty string when that message is null.
                            Global.showSnackBar(mActivity, getString(R.string.forgot_password_success_msg),mActivity.findViewById(R.id.linMainHolder))
                        } else {
                            Global.showSnackBar(mActivity, result.message ?: "",mActivity.findViewById(R.id.linMainHolder))
                        }
                    } else {
                        mActivity.hideProgressDialog()
                        this.dismiss()
                        Global.showSnackBar(mActivity, resources.getString(R.string.error),mActivity.findViewById(R.id.linMainHolder))

                    }
                }, { error: Throwable? ->
                    mActivity.hideProgressDialog()
                    // Transport or parse failures end the same way as a null result: the sheet
                    // closes and a generic error is shown.
                    this.dismiss()
                    Global.showSnackBar(mActivity, resources.getString(R.string.error),mActivity.findViewById(R.id.linMainHolder))
                })

        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a late response from running its callbacks against a destroyed fragment.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }
}
