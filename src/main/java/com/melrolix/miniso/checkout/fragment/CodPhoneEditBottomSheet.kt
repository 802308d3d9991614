/*
 * Bottom sheet for editing the phone number and dial code during OTP verification. It prefills
 * both from its arguments, lets the user pick a code through SelectCountryActivity, and hands a
 * checked number back to the host activity. setupDialog builds the views and wires the listeners.
 * A picked code comes back through onActivityResult into the code label. Done runs validation,
 * which on success calls editMobileNumber.
 */
package com.melrolix.miniso.checkout.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.melrolix.miniso.R
import com.melrolix.miniso.checkout.activity.OtpVerificationActivity
import com.melrolix.miniso.countrylist.activity.SelectCountryActivity
import com.melrolix.miniso.helper.Global

import io.reactivex.disposables.Disposable

class CodPhoneEditBottomSheet : BottomSheetDialogFragment() {

    /**
     * Request code for the country picker. onActivityResult matches it together with
     * resultPhoneCode, so the picker must finish with result 222, not RESULT_OK, for a code to be
     * applied.
     */
    private val requestPhoneCode = 202
    private val resultPhoneCode = 222

    private var disposable: Disposable? = null
    lateinit var mActivity: OtpVerificationActivity

    fun newInstance(): CodPhoneEditBottomSheet {
        return CodPhoneEditBottomSheet()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        // Throws ClassCastException if the sheet is shown from any other host activity. mActivity
        // is later used for drawables, snackbars and the editPhoneNo/sendOtp calls.
        mActivity = context as OtpVerificationActivity
        val contentView = View.inflate(mActivity, R.layout.fragment_bottomsheet_edit_mobile, null)
        dialog.setContentView(contentView)
        (contentView.parent as View).setBackgroundColor(resources.getColor(R.color.transparent_white))
        // Each field is prefilled only when the caller put its key in arguments; otherwise the
        // layout's default text stays.
        if (arguments?.containsKey("phone") == true) {
            dialog.findViewById<EditText>(R.id.edtPhoneNo).setText(arguments?.getString("phone"))
        }
        if (arguments?.containsKey("phoneCode") == true) {
            dialog.findViewById<TextView>(R.id.txtPhoneCode).text = arguments?.getString("phoneCode")
        }
        dialog.findViewById<TextView>(R.id.txtCancel).typeface = Global.fontButton
        dialog.findViewById<TextView>(R.id.txtTitle).typeface = Global.fontNavBar
        dialog.findViewById<TextView>(R.id.txtNote).typeface = Global.fontRegular
        dialog.findViewById<EditText>(R.id.edtPhoneNo).typeface = Global.fontRegular
        dialog.findViewById<TextView>(R.id.txtPhoneCode).typeface = Global.fontRegular
        dialog.findViewById<TextView>(R.id.txtLabel).typeface = Global.fontMedium
        dialog.findViewById<TextView>(R.id.txtDone).typeface = Global.fontButton
        dialog.findViewById<TextView>(R.id.txtDone).setOnClickListener { validation(dialog.findViewById<EditText>(R.id.edtPhoneNo).text.toString(), dialog, dialog.findViewById<TextView>(R.id.txtPhoneCode).text.toString()) }
        // The current code is passed as "selectedCountry" so the picker can mark it. The reply
        // arrives in onActivityResult.
        dialog.findViewById<TextView>(R.id.txtPhoneCode).setOnClickListener { startActivityForResult(Intent(mActivity, SelectCountryActivity::class.java).putExtra("selectedCountry", dialog.findViewById<TextView>(R.id.txtPhoneCode).text.toString()), requestPhoneCode) }
        dialog.findViewById<TextView>(R.id.txtCancel).setOnClickListener { dismiss() }
        // Keeps Done enabled only while the field holds at least one character, and switches its
        // background to match; clearing the field disables it again.
        dialog.findViewById<EditText>(R.id.edtPhoneNo).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (dialog.findViewById<EditText>(R.id.edtPhoneNo).text.toString().isNotEmpty()) {
                    dialog.findViewById<TextView>(R.id.txtDone).isEnabled = true
                    dialog.findViewById<TextView>(R.id.txtDone).background = mActivity.getDrawable(R.drawable.btn_background_black)
                } else {
                    dialog.findViewById<TextView>(R.id.txtDone).isEnabled = false
                    dialog.findViewById<TextView>(R.id.txtDone).background = mActivity.getDrawable(R.drawable.btn_background_disabled)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }


            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestPhoneCode && resultCode == resultPhoneCode) {
            if (data != null && data.hasExtra("strPhoneCode")) {
                // A missing or null extra leaves the shown code unchanged.
                if (data.getStringExtra("strPhoneCode") != null) {
                    dialog?.findViewById<TextView>(R.id.txtPhoneCode)?.text = data.getStringExtra("strPhoneCode")
                }
            }
        }
    }

    /**
     * Checks run on the field's live text. Empty text shows empty_phone, and fewer than 8
     * characters shows error_valid_phone: "1234567" fails, while "12345678" passes. Only then is
     * the number submitted. No digit-only or dial-code check is made here.
     */
    private fun validation(phoneNo: String, dialog: Dialog, phoneCode: String) {
        if (dialog.findViewById<EditText>(R.id.edtPhoneNo).text == null || dialog.findViewById<EditText>(R.id.edtPhoneNo).text?.length == 0) {
            Global.showSnackBar(mActivity, resources.getString(R.string.empty_phone), dialog.findViewById<CardView>(R.id.cardMainHolder))
        } else if (dialog.findViewById<EditText>(R.id.edtPhoneNo).text.toString().length < 8) {
            Global.showSnackBar(mActivity, resources.getString(R.string.error_valid_phone), dialog.findViewById<CardView>(R.id.cardMainHolder))
        } else {
            editMobileNumber(phoneNo, dialog, phoneCode)
        }
    }

    private fun editMobileNumber(phoneNo: String, dialog: Dialog, phoneCode: String) {
        // The sheet closes first. The activity then receives the new number and code before
        // sendOtp is triggered.
        dialog.dismiss()
        mActivity.editPhoneNo(phoneNo, phoneCode)
        mActivity.sendOtp()

    }

    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed) disposable!!.dispose()
    }

}
