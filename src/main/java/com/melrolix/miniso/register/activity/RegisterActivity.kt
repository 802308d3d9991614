/*
 * Registers a customer either from the email/password form or through Facebook or Google sign-in,
 * then saves the returned session to shared preferences, pushes the locally stored cart to the
 * server and finishes with a result code. The form path runs from validations to registerApi. The
 * social paths fill the shared *Social fields in the provider callbacks and then call
 * socialLoginUser. Both success branches continue through addToCartOnline to setNavigation, which
 * hides the progress dialog and closes the screen. onActivityResult sends the Google sign-in
 * result to handleSignInResult by request code and hands every other result to the Facebook
 * callbackManager. The disposable field holds the most recent API subscription and is disposed in
 * onDestroy.
 */
package com.melrolix.miniso.register.activity

import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.melrolix.miniso.R
import com.melrolix.miniso.datepicker.DatePickerPopWin
import com.melrolix.miniso.db.DBHelper
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Constants
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.helper.events.CustomEvents
import com.melrolix.miniso.login.activity.LoginActivity
import com.melrolix.miniso.product_detail.model.AddToCartModel
import com.melrolix.miniso.product_detail.model.AddToCartRequestModel
import com.melrolix.miniso.register.model.DeviceModel
import com.melrolix.miniso.register.model.DeviceModels
import com.melrolix.miniso.register.model.RegisterRequestModel
import com.melrolix.miniso.register.model.SocialRegisterRequestModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity() {
    // Holds the picked date as "year-month-day" with no zero padding, e.g. "1990-3-7". It is
    // passed back to the picker through dateChose so reopening starts at the last accepted date,
    // and it is cleared when a date is rejected.
    private var strSelectedDate = ""
    // Assigned in initializeFields during onCreate; addToCartOnline reads the cart tables through
    // it after a successful registration.
    private lateinit var productsDBHelper: DBHelper
    private var isFromAccount: Boolean = false //set when opened from the account screen; "sign in" then opens the login screen
    // Created in onCreate before initializeFB passes it to registerCallback, and later fed
    // non-Google activity results so the Facebook login callback fires.
    private var callbackManager: CallbackManager? = null
    // These social fields are written by the Facebook Graph callback or handleSignInResult and
    // read by socialLoginUser, so they must be filled before that call.
    private var strFirstNameSocial: String = ""
    private var strLastNameSocial: String = ""
    private var strFBSocialID: String = ""
    private var strEmailSocial: String = ""
    // The dob and gender fields are cleared on every social button tap; the Google path never sets
    // them, so Google registrations send them empty.
    private var strUserDobSocial: String = ""
    private var strUserGenderSocial: String = ""
    private var strUserDob: String = "" //MM/dd/yyyy, the format sent to the api
    // "1" for male, "2" for female, set in validations; empty until a radio button has been
    // checked.
    private var strUserGender = ""
    // Only the latest subscription is kept, because each API call overwrites it; after
    // registration it holds the add-to-cart call.
    private var disposable: Disposable? = null
    // Request code for the Google sign-in intent, matched in onActivityResult to tell that result
    // apart from Facebook's.
    private var signInRequestCode: Int = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must exist before initializeFB, which registers the Facebook callback against this
        // manager.
        callbackManager = CallbackManager.Factory.create()
        setContentView(R.layout.activity_register)

        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
        initializeFB()
        initializeGooglePlus()
    }

    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.sign_up)
        Global.setBackArrowColor(this,ivArrow,linBackArrow,ivToolbarHeader,txtToolbarHeader)
    }

    private fun initializeFields() {
        productsDBHelper = DBHelper(this)
        // Only the presence of the extra matters; its value is never read.
        if(intent.hasExtra("from_account")){
            isFromAccount = true
        }
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtSocialDesc.typeface = Global.fontBold
        txtOr.typeface = Global.fontMedium
        txtFirstNameLabel.typeface = Global.fontMedium
        txtLastNameLabel.typeface = Global.fontMedium
        txtEmailLabel.typeface = Global.fontMedium
        txtPasswordLabel.typeface = Global.fontMedium
        txtConfirmPasswordLabel.typeface = Global.fontMedium
        txtDobLabel.typeface = Global.fontMedium
        txtGenderLabel.typeface = Global.fontMedium
        rbMale.typeface = Global.fontBold
        rbFemale.typeface = Global.fontMedium
        edtFirstName.typeface = Global.fontRegular
        edtLastName.typeface = Global.fontRegular
        edtEmail.typeface = Global.fontRegular
        edtPassword.typeface = Global.fontRegular
        edtConfirmPassword.typeface = Global.fontRegular
        edtDob.typeface = Global.fontRegular
        txtSignIn.typeface = Global.fontButton
        txtCreateAccount.typeface = Global.fontButton
        txtAlreadyHave.typeface = Global.fontMedium
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener {
            onBackPressed()
        }

        // A null transformation means the password is currently visible, so a tap masks it again
        // and swaps the eye icons; otherwise it unmasks the password.
        relPasswordIcon.setOnClickListener {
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

        // The checked gender option is drawn in the bold font and the unchecked one in the medium
        // font.
        rbFemale.setOnCheckedChangeListener { _, isChecked ->
            rbFemale.typeface = if (isChecked) Global.fontBold else Global.fontMedium
        }

        rbMale.setOnCheckedChangeListener { _, isChecked ->
            rbMale.typeface = if (isChecked) Global.fontBold else Global.fontMedium
        }

        relConfirmPasswordIcon.setOnClickListener {
            if (edtConfirmPassword.transformationMethod == null) {
                edtConfirmPassword.transformationMethod = PasswordTransformationMethod()
                imgConfirmPassword.visibility = View.VISIBLE
                imgShowConfirmPassword.visibility = View.GONE
            } else {
                edtConfirmPassword.transformationMethod = null
                imgConfirmPassword.visibility = View.GONE
                imgShowConfirmPassword.visibility = View.VISIBLE
            }
        }

        txtCreateAccount.setOnClickListener {
            validations()
        }

        // When opened from the account screen this starts LoginActivity with the from_register
        // flag; otherwise it just goes back.
        txtSignIn.setOnClickListener {
            if(isFromAccount){
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("from_register","yes")
                startActivity(intent)
            }else{
                onBackPressed()
            }
        }

        edtDob.setOnClickListener {
            openDatePicker()
        }
    }

    private fun openDatePicker() {
        // The keyboard is hidden first so it does not cover the picker popup.
        Global.hideKeyboard(this)

        val pickerPopWin = DatePickerPopWin.Builder(this, DatePickerPopWin.OnDatePickedListener { year, month, day, dateDesc ->
            try {
                strSelectedDate = "$year-$month-$day"
                val calendar = Calendar.getInstance()
                // The month is decremented because Calendar months are zero-based; picking 1990,
                // 3, 7 gives 7 March 1990, with the current time of day kept from getInstance.
                calendar.set(year, month - 1, day)
                val dateFormatDisplay = SimpleDateFormat("dd-MM-yyyy")
                val dateFormatAPI = SimpleDateFormat("MM/dd/yyyy")
                // Formatting to dd-MM-yyyy and parsing back drops the time of day: "07-03-1990"
                // becomes 7 March 1990 at local midnight.
                val str = dateFormatDisplay.format(calendar.time)
                val date = dateFormatDisplay.parse(str)
                // Comparing that midnight with now accepts today and any past date and rejects
                // tomorrow or later.
                if (System.currentTimeMillis() > date.time) {
                    //don't enter future date
                    val apiDate = dateFormatAPI.format(calendar.time)
                    strUserDob = apiDate
                    edtDob.setText(str)
                } else {
                    // A rejected date clears all three values, so validations reports a missing
                    // date of birth and the picker reopens without a preset.
                    strUserDob = ""
                    strSelectedDate = ""
                    edtDob.setText("")
                }
            } catch (e: Exception) {
                // On any exception the previous date values are left untouched.
                print("date picker error" + e.localizedMessage)
            }
        }).textConfirm(resources.getString(R.string.done)).textCancel(resources.getString(R.string.cancel))
                .viewTextSize(8).viewTypeFace(Global.fontRegular).btnTextSize(12)
                .btnTypeface(Global.fontMedium).colorCancel(resources.getColor(R.color.primary_text_color))
                .colorConfirm(resources.getColor(R.color.primary_text_color)).minYear(1950) // min year in loop
                .dateChose(strSelectedDate) // date chose when init popwindow
                .build()

        pickerPopWin.showPopWin(this)

    }

    private fun validations() {
        // If no radio button is checked, the previous value is kept, so gender is not required and
        // stays empty if never chosen.
        strUserGender = when (rgGender.checkedRadioButtonId) {
            R.id.rbMale -> {
                "1"
            }
            R.id.rbFemale -> {
                "2"
            }
            else -> {
                strUserGender
            }
        }

        // The checks run in order and only the first failure is shown as a snackbar; registerApi
        // runs only when all of them pass.
        if (edtFirstName.text.toString().isEmpty()) {
            Global.showSnackBar(this, resources.getString(R.string.error_first_name), linMainHolder)
        } else if (edtLastName.text.toString().isEmpty()) {
            Global.showSnackBar(this, resources.getString(R.string.error_last_name), linMainHolder)
        } else if (edtEmail.text.toString().isEmpty()) {
            Global.showSnackBar(this, resources.getString(R.string.error_enter_email), linMainHolder)
        } else if (!Global.isValidEmail(edtEmail.text.toString())) {
            Global.showSnackBar(this, resources.getString(R.string.error_email), linMainHolder)
        } else if (edtPassword.text.toString().isEmpty()) {
            Global.showSnackBar(this, resources.getString(R.string.empty_password), linMainHolder)
        } else if (edtPassword.text.toString().length < 6) {
            Global.showSnackBar(this, resources.getString(R.string.error_password), linMainHolder)
        } else if (edtPassword.text.toString() != edtConfirmPassword.text.toString()) {
            Global.showSnackBar(this, resources.getString(R.string.error_confirm_password), linMainHolder)
        } else if (strUserDob.isEmpty()) {
            Global.showSnackBar(this, getString(R.string.error_dob), linMainHolder)
        } else {
            registerApi()
        }
    }

    private fun addToCartOnline() {
        // Each list's toString, like "[12, 15, 20]", has its brackets cut off to give "12, 15,
        // 20"; an empty cart gives "[]" and then an empty string. Each DB getter is called twice
        // per line.
        val strProductID = productsDBHelper.getAllCartEntityIDs().toString().substring(1, productsDBHelper.getAllCartEntityIDs().toString().length - 1)
        val strProductQty = productsDBHelper.getAllCartProductQty().toString().substring(1, productsDBHelper.getAllCartProductQty().toString().length - 1)
        val strProductParentID = productsDBHelper.getAllCartParentIDs().toString().substring(1, productsDBHelper.getAllCartParentIDs().toString().length - 1)

        // A status of 0 is treated as offline, in which case the sync is skipped and the screen is
        // closed directly.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            val params = AddToCartModel(strProductID, Global.getUserID(this), strProductQty, strProductParentID)
            val paramsReq = AddToCartRequestModel(params)
            // Both the success and the error handler call setNavigation, so a failed cart sync
            // does not stop the screen from closing.
            disposable = Global.getApiService().addToCartApi("addtocart?lang=" + Global.getLanguage(this), paramsReq)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ _ ->
                        setNavigation()
                    }
                    ) {
                        setNavigation()
                    }
        } else {
            setNavigation()
        }
    }

    private fun registerApi() {
        // When offline this method does nothing, and no progress dialog or message appears.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")

            val strEmailAddress = edtEmail.text.toString()
            val strFirstName = edtFirstName.text.toString()
            val strLastName = edtLastName.text.toString()
            val strPassword = edtPassword.text.toString()
            val strDOB = Global.arabicToEnglish(strUserDob)
            val strGender = strUserGender
            // Device details come from Constants, with the platform fixed to "Android" and the
            // version to "1.0".
            val deviceDetails = DeviceModel(Constants.DEVICE_TOKEN, "Android", Constants.DEVICE_MODEL
                    , "1.0", Constants.OS_VERSION)
            val params = RegisterRequestModel(strEmailAddress, strFirstName, "0", strLastName, "0", strPassword, strDOB, strGender, "", deviceDetails)

            disposable = Global.getApiService().registerApi("customers/register?lang=" + Global.getLanguage(this), params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        if (result.isNotEmpty()) {
                            // Success needs status 200 and a non-null data object; any other
                            // status shows the server's message.
                            if (result[0].status != null && result[0].status == 200 && result[0].data != null) {
                                //store the logged in user's session
                                Global.saveStringInSharedPref(this,Constants.PREFS_USER_ID,result[0].data?.id ?: "")
                                Global.saveStringInSharedPref(this,Constants.PREFS_USER_FIRST_NAME,result[0].data?.firstname ?: "")
                                Global.saveStringInSharedPref(this,Constants.PREFS_USER_LAST_NAME,result[0].data?.lastname ?: "")
                                Global.saveStringInSharedPref(this,Constants.PREFS_USER_DOB,result[0].data?.dob ?: "")
                                Global.saveStringInSharedPref(this,Constants.PREFS_USER_EMAIL,result[0].data?.email ?: "")
                                Global.saveStringInSharedPref(this,Constants.PREFS_USER_TOKEN,result[0].data?.token ?: "")
                                // Password is stored empty and social type empty, which records
                                // this as a form registration; the logged-in flag is set to "yes"
                                // and the guest flag is cleared.
                                Global.saveStringInSharedPref(this,Constants.PREFS_USER_PASSWORD,"")
                                Global.saveStringInSharedPref(this,Constants.PREFS_USER_GENDER,result[0].data?.gender ?: "")
                                Global.saveStringInSharedPref(this,Constants.PREFS_SOCIAL_TYPE,"")
                                Global.saveStringInSharedPref(this,Constants.PREFS_isUSER_LOGGED_IN,"yes")
                                Global.saveStringInSharedPref(this,Constants.PREFS_isGUEST_USER,"")

                                CustomEvents.eventCompletedRegistration(this, result[0].data?.id, result[0].data?.firstname, result[0].data?.lastname, result[0].data?.email, "Normal")

                                // The progress dialog stays visible here; setNavigation hides it
                                // after the cart sync finishes or fails.
                                addToCartOnline()
                            } else {
                                hideProgressDialog()
                                // A null server message becomes an empty snackbar text.
                                Global.showSnackBar(this, result[0].message ?: "", linMainHolder)
                            }
                        } else {
                            hideProgressDialog()
                            Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                        }
                    }
                    ) {
                        // Network or parsing failures reach this error handler and show the
                        // generic error string.
                        hideProgressDialog()
                        Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                    }
        }
    }

    // strType is "facebook" or "google" from the callers; it is sent in the request and saved as
    // the social type.
    private fun socialLoginUser(strType: String) {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")

            val strEmailAddress = strEmailSocial
            val strFirstName = strFirstNameSocial
            val strLastName = strLastNameSocial
            val strDOB = Global.arabicToEnglish(strUserDobSocial)
            val strGender = strUserGenderSocial
            val deviceDetails = DeviceModels(Constants.DEVICE_TOKEN, "Android", Constants.DEVICE_MODEL
                    , "1.0", Constants.OS_VERSION)
            // The password argument is empty because social accounts register without one.
            val params = SocialRegisterRequestModel(strEmailAddress, strFirstName, "0", strLastName, "0", "", strDOB, strGender, "", strType, deviceDetails)

            disposable = Global.getApiService().socialRegisterApi("customers/socialregister?lang=" + Global.getLanguage(this), params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        if (result.isNotEmpty()) {
                            if (result[0].status != null && result[0].status == 200 && result[0].data != null) {
                                //store the logged in user's session
                                Global.saveStringInSharedPref(this,Constants.PREFS_USER_ID,result[0].data?.id ?: "")
                                Global.saveStringInSharedPref(this,Constants.PREFS_USER_FIRST_NAME,result[0].data?.firstname ?: "")
                                Global.saveStringInSharedPref(this,Constants.PREFS_USER_LAST_NAME,result[0].data?.lastname ?: "")
                                Global.saveStringInSharedPref(this,Constants.PREFS_USER_DOB,result[0].data?.dob ?: "")
                                Global.saveStringInSharedPref(this,Constants.PREFS_USER_EMAIL,result[0].data?.email ?: "")
                                Global.saveStringInSharedPref(this,Constants.PREFS_USER_TOKEN,result[0].data?.token ?: "")
                                Global.saveStringInSharedPref(this,Constants.PREFS_USER_PASSWORD,"")
                                // The social type records the provider; unlike registerApi, this
                                // branch writes no gender preference.
                                Global.saveStringInSharedPref(this,Constants.PREFS_SOCIAL_TYPE, strType)
                                Global.saveStringInSharedPref(this,Constants.PREFS_isUSER_LOGGED_IN,"yes")
                                Global.saveStringInSharedPref(this,Constants.PREFS_isGUEST_USER,"")

                                CustomEvents.eventCompletedRegistration(this, result[0].data?.id, result[0].data?.firstname, result[0].data?.lastname, result[0].data?.email, strType)

                                // As in registerApi, the dialog stays up until setNavigation runs
                                // after the cart sync.
                                addToCartOnline()
                            } else {
                                hideProgressDialog()
                                Global.showSnackBar(this,result[0].message?:"",linMainHolder)
                            }
                        } else {
                            hideProgressDialog()
                            Global.showSnackBar(this,resources.getString(R.string.error),linMainHolder)
                        }
                    }) {
                        hideProgressDialog()
                        Global.showSnackBar(this,resources.getString(R.string.error),linMainHolder)
                    }
        }
    }

    private fun initializeFB() {
        relFb.setOnClickListener {
            // Clearing these first means a Graph response that lacks email, birthday or gender
            // leaves them empty instead of reusing values from an earlier attempt.
            strEmailSocial = ""
            strUserDobSocial = ""
            strUserGenderSocial = ""
            LoginManager.getInstance().logInWithReadPermissions(this@RegisterActivity, Arrays.asList("public_profile", "email"))
        }
        // Registered once; Facebook login results reach this callback only through
        // callbackManager.onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                //access token used to request the user's profile details
                val token = loginResult.accessToken
                val request = GraphRequest.newMeRequest(token) { jsonObject, _ ->
                    try {
                        // A null response or a missing first_name, last_name or id throws, and the
                        // catch below logs out without showing any message.
                        strFirstNameSocial = jsonObject!!.getString("first_name")
                        strLastNameSocial = jsonObject.getString("last_name")
                        strFBSocialID = jsonObject.getString("id")
                        if (jsonObject.has("email"))
                            strEmailSocial = jsonObject.getString("email")
                        if (jsonObject.has("birthday"))
                            strUserDobSocial = jsonObject.getString("birthday")
                        if (jsonObject.has("gender")) {
                            val gender = jsonObject.getString("gender")
                            // Gender values other than male or female leave strUserGenderSocial
                            // empty.
                            if (gender.toLowerCase() == "male") {
                                strUserGenderSocial = "1"
                            } else if (gender.toLowerCase() == "female") {
                                strUserGenderSocial = "2"
                            }
                        }

                        // The Facebook session is ended as soon as the profile is read, and the
                        // catch does the same on failure.
                        LoginManager.getInstance().logOut()

                        // An email is required, because the user may decline the email permission.
                        if (strEmailSocial.isEmpty()) {
                            Global.showSnackBar(this@RegisterActivity,resources.getString(R.string.error_fb),linMainHolder)
                        } else {
                            socialLoginUser("facebook")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LoginManager.getInstance().logOut()
                    }
                }
                val parameters = Bundle()
                // The fields parameter decides which keys the me request returns, and the has()
                // checks above guard the optional ones.
                parameters.putString("fields", "id,name,email,gender, birthday, first_name, last_name")
                request.parameters = parameters
                request.executeAsync()
            }

            // Cancelling the Facebook dialog does nothing.
            override fun onCancel() {
            }

            override fun onError(exception: FacebookException) {
                Global.showSnackBar(this@RegisterActivity,resources.getString(R.string.error_fb),linMainHolder)
            }
        })
    }

    private fun initializeGooglePlus() {
        // requestEmail is needed for account.email to be filled in handleSignInResult.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
        val mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        relGoogle.setOnClickListener {
            // Email and names are not cleared here because handleSignInResult always overwrites
            // them.
            strUserDobSocial = ""
            strUserGenderSocial = ""
            val signInIntent = mGoogleSignInClient.signInIntent
            startActivityForResult(signInIntent, signInRequestCode)
        }
    }

    private fun setNavigation() {
        hideProgressDialog()
        val intentResult = Intent()
        // The caller gets LOGIN_RESULT_CODE with an empty intent.
        setResult(Constants.LOGIN_RESULT_CODE, intentResult)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful Google result is handled here; every other result, including a
        // cancelled Google sign-in, goes to the Facebook callbackManager.
        if (requestCode == signInRequestCode && resultCode == RESULT_OK) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        } else {
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed, and the outer catch handles it.
            val account = completedTask.getResult(ApiException::class.java)
            try {
                strEmailSocial = account?.email ?: ""
                // The display name is split on spaces: "Ana Maria Lopez" gives first name "Ana",
                // and the rest after that prefix, trimmed, gives last name "Maria Lopez". A single
                // word leaves the last name empty, and a null display name leaves both empty.
                val firstAndLast = account?.displayName?.trim()?.split(" ")
                strFirstNameSocial = firstAndLast?.get(0) ?: ""
                strLastNameSocial = account?.displayName?.substring(firstAndLast?.get(0)?.length
                        ?: 0, account.displayName.toString().length)?.trim() ?: ""

                // A Google account without an email shows the Google error and does not register.
                if (strEmailSocial.isEmpty()) {
                    Global.showSnackBar(this, resources.getString(R.string.error_google), linMainHolder)
                } else {
                    socialLoginUser("google")
                }
            } catch (e: Exception) {
                // Any other exception while reading the account shows the same Google error.
                Global.showSnackBar(this, resources.getString(R.string.error_google), linMainHolder)
            }
        } catch (e: ApiException) {
            Global.showSnackBar(this, resources.getString(R.string.error_google), linMainHolder)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the pending call stops its handlers from running against a destroyed activity.
        if (disposable != null && !disposable!!.isDisposed) disposable?.dispose()
    }
}
