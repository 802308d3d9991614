/*
 * Lets the signed-in user edit their profile: first and last name, date of birth, gender, and
 * optionally their password, with the fields prefilled from shared preferences. onCreate inflates
 * the layout and then sets up the toolbar, fields, fonts and listeners, in that order. Picking a
 * date in the popup stores an API-format date in strUserDob. Pressing the submit button validates
 * the inputs, and editProfile then sends the request on an IO thread and handles the reply on the
 * main thread. On success it writes the returned profile back to preferences and finishes with
 * RESULT_OK, and onDestroy disposes of any pending request.
 */
package com.melrolix.miniso.editprofile.activity

import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.facebook.CallbackManager
import com.melrolix.miniso.R
import com.melrolix.miniso.datepicker.DatePickerPopWin
import com.melrolix.miniso.editprofile.model.EditProfileRequestModel
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Constants
import com.melrolix.miniso.helper.Constants.PREFS_USER_DOB
import com.melrolix.miniso.helper.Constants.PREFS_USER_EMAIL
import com.melrolix.miniso.helper.Constants.PREFS_USER_FIRST_NAME
import com.melrolix.miniso.helper.Constants.PREFS_USER_GENDER
import com.melrolix.miniso.helper.Constants.PREFS_USER_ID
import com.melrolix.miniso.helper.Constants.PREFS_USER_LAST_NAME
import com.melrolix.miniso.helper.Global.apiService
import com.melrolix.miniso.helper.Global.arabicToEnglish
import com.melrolix.miniso.helper.Global.fontBold
import com.melrolix.miniso.helper.Global.fontButton
import com.melrolix.miniso.helper.Global.fontMedium
import com.melrolix.miniso.helper.Global.fontNavBar
import com.melrolix.miniso.helper.Global.fontRegular
import com.melrolix.miniso.helper.Global.getFormattedDate
import com.melrolix.miniso.helper.Global.getLanguage
import com.melrolix.miniso.helper.Global.getStringFromSharedPref
import com.melrolix.miniso.helper.Global.getUserID
import com.melrolix.miniso.helper.Global.hideKeyboard
import com.melrolix.miniso.helper.Global.saveStringInSharedPref
import com.melrolix.miniso.helper.Global.setBackArrowColor
import com.melrolix.miniso.helper.Global.showSnackBar
import com.melrolix.miniso.helper.NetworkUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_edit_profile.*

class EditProfileActivity : BaseActivity() {
    // Holds the edit request subscription so onDestroy can cancel it if the screen closes while
    // the call is still running.
    private var disposable: Disposable? = null
    private var callbackManager: CallbackManager? = null
    // The last picked date as year-month-day without zero padding, for example 1990-3-7. It is
    // handed back to the picker so it reopens on that date, and it is cleared when a future date
    // is rejected.
    private var strSelectedDate: String = ""
    private var fName: String = ""
    private var lName: String = ""
    private var email: String = ""
    private var dob: String = ""
    // The birth date in MM/dd/yyyy form that is sent to the API. It stays empty until a past date
    // is picked on this screen.
    private var strUserDob :String =""
    // Gender code: "1" means male and "2" means female, the same mapping used when reading and
    // when sending.
    private var strUserGender: String = ""

    // Views must be inflated before initializeFields fills them. setFonts runs after
    // initializeFields so the radio buttons get their bold or medium face from the restored
    // checked state.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        callbackManager = CallbackManager.Factory.create()
        setContentView(R.layout.activity_edit_profile)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.edit_profile)
        setBackArrowColor(this, ivArrow, linBackArrow, ivToolbarHeader, txtToolbarHeader)
    }

    // The email field is shown but disabled, so it is never edited here. The stored date of birth
    // is in yyyy-MM-dd form and is reformatted for display, for example 1990-03-07 becomes
    // 07-03-1990. This only happens when a date of birth is stored.
    private fun initializeFields() {
        fName = getStringFromSharedPref(this, Constants.PREFS_USER_FIRST_NAME)
        lName = getStringFromSharedPref(this, Constants.PREFS_USER_LAST_NAME)
        email = getStringFromSharedPref(this, Constants.PREFS_USER_EMAIL)
        strUserGender = getStringFromSharedPref(this, Constants.PREFS_USER_GENDER)
        edtEmail.setText(email)
        edtFirstName.setText(fName)
        edtLastName.setText(lName)
        edtEmail.isEnabled = false

        if (!(getStringFromSharedPref(this, Constants.PREFS_USER_DOB)).isNullOrEmpty()) {
            dob = getStringFromSharedPref(this, Constants.PREFS_USER_DOB)
            edtDob.setText(getFormattedDate("yyyy-MM-dd","dd-MM-yyyy", dob))
        }

        // A stored "1" checks Male and a stored "2" checks Female; any other value leaves both
        // buttons unchecked.
        if (strUserGender.length > 0
            && strUserGender == "1"
        ) rbMale.isChecked = true
        else if (strUserGender.length > 0
            && strUserGender == "2"
        ) rbFemale.isChecked = true
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = fontNavBar
        txtFirstNameLabel.typeface = fontMedium
        txtLastNameLabel.typeface = fontMedium
        txtEmailLabel.typeface = fontMedium
        txtDobLabel.typeface = fontMedium
        txtGenderLabel.typeface = fontMedium
        txtPasswordLabel.typeface = fontMedium
        txtNewPasswordLabel.typeface = fontMedium
        // This sets the initial faces only; the checked-change listeners keep them in sync
        // afterwards.
        rbMale.typeface = if (rbMale.isChecked) fontBold else fontMedium
        rbFemale.typeface = if (rbFemale.isChecked) fontBold else fontMedium
        edtFirstName.typeface = fontRegular
        edtLastName.typeface = fontRegular
        edtEmail.typeface = fontRegular
        edtDob.typeface = fontRegular
        edtPassword.typeface = fontRegular
        edtNewPassword.typeface = fontRegular
        txtEditProfile.typeface = fontButton
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener {
            onBackPressed()
        }

        // A null transformation means the password is currently shown in plain text, so this masks
        // it and shows imgPassword. Otherwise it removes the mask and shows imgShowPassword.
        relCurrentPassword.setOnClickListener {
            if (edtPassword.transformationMethod == null) {
                edtPassword.transformationMethod = PasswordTransformationMethod()
                imgPassword.visibility = View.VISIBLE
                imgShowPassword.visibility = View.GONE
            } else {
                edtPassword.transformationMethod = null
                imgPassword.visibility = View.GONE
                imgShowPassword.visibility = View.VISIBLE
            }
        }

        // Same toggle for the new-password field and its two icons.
        relNewPasswordImg.setOnClickListener {
            if (edtNewPassword.transformationMethod == null) {
                edtNewPassword.transformationMethod = PasswordTransformationMethod()
                imgNewPassword.visibility = View.VISIBLE
                imgShowNewPassword.visibility = View.GONE
            } else {
                edtNewPassword.transformationMethod = null
                imgNewPassword.visibility = View.GONE
                imgShowNewPassword.visibility = View.VISIBLE
            }
        }

        edtDob.setOnClickListener {
            openDatepicker()
        }

        // Only the first failing check shows a snackbar. The new password is optional: an empty
        // one passes, 1 to 5 characters are rejected, and 6 or more pass.
        txtEditProfile.setOnClickListener {
            if (edtFirstName.text.toString().length == 0) showSnackBar(
                this, resources
                    .getString(R.string.error_first_name), linMainHolder
            )
            else if (edtLastName.text.toString().length == 0) showSnackBar(
                this, resources
                    .getString(R.string.error_last_name), linMainHolder
            )
            else if (edtNewPassword.text.toString().length > 0
                && edtNewPassword.text.toString().length < 6
            ) showSnackBar(
                this,
                resources
                    .getString(R.string.error_password), linMainHolder
            )
            else editProfile()
        }

        // The two buttons sit in rgGender, so checking one unchecks the other. Both listeners fire
        // and the bold face moves to the checked button.
        rbFemale.setOnCheckedChangeListener { _, isChecked ->
            rbFemale.typeface = if (isChecked) fontBold else fontMedium
        }

        rbMale.setOnCheckedChangeListener { _, isChecked ->
            rbMale.typeface = if (isChecked) fontBold else fontMedium
        }


    }

    // The keyboard is hidden first so it does not cover the popup. The picker starts at year 1950
    // and preselects strSelectedDate.
    private fun openDatepicker() {
        hideKeyboard(this)
        val datePickerPopWin = DatePickerPopWin.Builder(this,
            object : DatePickerPopWin.OnDatePickedListener {
                override fun onDatePickCompleted(
                    year: Int, month: Int, day: Int,
                    dateDesc: String
                ) {
                    try {

                        // The picker's month is 1-based, while Calendar months are 0-based, hence
                        // month - 1. For example, picking 1990, 3, 7 displays 07-03-1990 and sends
                        // 03/07/1990.
                        strSelectedDate = "$year-$month-$day"
                        val calendar = Calendar.getInstance()
                        calendar.set(year, month - 1, day)
                        val dateFormatDisplay =
                            SimpleDateFormat("dd-MM-yyyy")
                        val dateFormatAPI =
                            SimpleDateFormat("MM/dd/yyyy")

                        val strTempDob: String = dateFormatDisplay.format(calendar.getTime())
                        // Parsing the display string back drops the time of day, so the date is
                        // midnight of the picked day in the default time zone.
                        val date: Date = dateFormatDisplay.parse(strTempDob)

                        // Because the date is at midnight, picking today is earlier than the
                        // current time and is accepted; any later day clears the selection and the
                        // field.
                        if (System.currentTimeMillis() > date.time) {
                            strUserDob = dateFormatAPI.format(calendar.getTime())
                            edtDob.setText(strTempDob)

                        } else {
                            strUserDob = ""
                            strSelectedDate=""
                            edtDob.setText("")
                        }
                    } catch (e: Exception) {
                        // A format or parse failure is only printed; the fields keep their earlier
                        // values.
                        print("date picker error" + e.localizedMessage)
                    }
                }
            }).textConfirm(resources.getString(R.string.done))
            .textCancel(resources.getString(R.string.cancel))
            .viewTextSize(8)
            .viewTypeFace(fontRegular)
            .btnTextSize(12)
            .btnTypeface(fontMedium)
            .colorCancel(resources.getColor(R.color.primary_text_color))
            .colorConfirm(resources.getColor(R.color.primary_text_color))
            .minYear(1950)
            .dateChose(strSelectedDate) // date chose when init popwindow
            .build()
        datePickerPopWin.showPopWin(this)
    }


    // Reads the gender from the radio group. If neither button is checked, strUserGender keeps the
    // value loaded from preferences.
    private fun editProfile() {
        val selectedGenderId = rgGender?.checkedRadioButtonId
        when (selectedGenderId) {
            R.id.rbMale ->  strUserGender = "1"
            R.id.rbFemale -> strUserGender = "2"

        }

        // The request is only built and sent when the connectivity status is nonzero.
        if (NetworkUtil.getConnectivityStatus(this@EditProfileActivity) != 0) {
            showProgressDialog("")
            // Both password fields are sent exactly as typed, so they are empty strings when left
            // blank. The date of birth is passed through arabicToEnglish before sending.
            val request = EditProfileRequestModel(
                getUserID(this),
                "",
                edtFirstName.text.toString(),
                edtLastName.text.toString(),
                edtPassword.text.toString(),
                edtNewPassword.text.toString(),
                arabicToEnglish(strUserDob), "", strUserGender
            )
            // The language is added as a query parameter on the path. The call subscribes on the
            // IO scheduler and observes on the main thread, so both callbacks can update views.
            disposable = apiService.editProfile(
                "customers/editProfile?lang=" +
                        getLanguage(this), request
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        hideProgressDialog()
                        if (response != null) {
                            // Success requires the first element of the response to have status
                            // 200 and non-null data.
                            if (response[0].status != null
                                && response[0].status == 200
                                && response[0].data != null
                            ) {

                                // The stored profile is replaced with the server's returned
                                // values, and each null field is saved as an empty string.
                                // initializeFields reads these values the next time the screen
                                // opens.
                                saveStringInSharedPref(
                                    this,
                                    PREFS_USER_ID,
                                    response.get(
                                        0
                                    ).data?.id ?: ""
                                )
                                saveStringInSharedPref(
                                    this,
                                    PREFS_USER_FIRST_NAME,
                                    response.get(
                                        0
                                    ).data?.firstname ?: ""
                                )
                                saveStringInSharedPref(
                                    this,
                                    PREFS_USER_LAST_NAME,
                                    response.get(
                                        0
                                    ).data?.lastname ?: ""
                                )
                                saveStringInSharedPref(
                                    this,
                                    PREFS_USER_DOB,
                                    response.get(
                                        0
                                    ).data?.dob ?: ""
                                )
                                saveStringInSharedPref(
                                    this,
                                    PREFS_USER_GENDER,
                                    response.get(0).data?.gender ?: ""
                                )
                                saveStringInSharedPref(
                                    this,
                                    PREFS_USER_EMAIL,
                                    response.get(
                                        0
                                    ).data?.email ?: ""
                                )
                                // Tells the launching screen that the edit succeeded; the intent
                                // carries no extras.
                                val intent = Intent()
                                setResult(RESULT_OK, intent)
                                finish()
                            } else {
                                // Shows the server's own message, or an empty snackbar when it
                                // sends none.
                                showSnackBar(
                                    this, response[0].message ?: "",
                                    linMainHolder
                                )
                            }
                        } else {
                            // A null response body gets the generic error text.
                            showSnackBar(
                                this@EditProfileActivity, resources
                                    .getString(R.string.error), linMainHolder
                            )
                        }
                    }, { throwable ->
                        hideProgressDialog()
                        // Network or parsing failures dismiss the progress dialog and show the
                        // generic error.
                        showSnackBar(
                            this@EditProfileActivity, resources
                                .getString(R.string.error), linMainHolder
                        )

                    }
                )
        }
    }

    // Disposing the subscription stops its callbacks from touching views or calling finish on a
    // destroyed activity.
    override fun onDestroy() {
        super.onDestroy()
        disposable?.let {
            if (!it.isDisposed) it.dispose()
        }
    }


}
