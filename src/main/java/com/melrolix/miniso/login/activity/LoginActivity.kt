/*
 * Signs a customer in with email and password, Facebook or Google, then stores the returned
 * profile in shared preferences and leaves the screen. Every successful login runs the same chain:
 * loginUser or socialLoginUser saves the profile, then addToCartOnline uploads the local cart,
 * then getWishList refreshes the local wishlist, then setNavigation hides the progress dialog and
 * either returns a result to the caller or restarts HomeActivity. The Facebook and Google
 * callbacks first fill the shared social name and email fields, and socialLoginUser reads them
 * afterwards. onActivityResult routes three kinds of result: Google sign-in, Facebook's callback
 * manager and the register screen opened with request code 104.
 */
package com.melrolix.miniso.login.activity

import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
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
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.melrolix.miniso.R
import com.melrolix.miniso.db.DBHelper
import com.melrolix.miniso.forgot_password.fragment.ForgotPasswordBottomSheet
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Constants
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.helper.events.CustomEvents
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.register.model.DeviceModel
import com.melrolix.miniso.login.model.LoginRequestModel
import com.melrolix.miniso.product_detail.model.AddToCartModel
import com.melrolix.miniso.product_detail.model.AddToCartRequestModel
import com.melrolix.miniso.register.activity.RegisterActivity
import com.melrolix.miniso.register.model.DeviceModels
import com.melrolix.miniso.register.model.SocialRegisterRequestModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {
    // lateinit, so it must be built in initializeGooglePlus before relGoogle can be tapped; that
    // method is called from onCreate.
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    // Compared in onActivityResult to pick out the Google sign-in result; it must stay different
    // from 104, which marks the register screen.
    private var signInRequestCode = 100
    // Must exist before initializeFB registers the Facebook callback on it, and onActivityResult
    // forwards non-Google results to it so that the Facebook callback fires.
    private var callbackManager: CallbackManager? = null
    // Each network call overwrites this field, so after login, cart and wishlist calls run in
    // turn, only the last one is held and disposed in onDestroy.
    private var disposable: Disposable? = null
    // Created in initializeFields and used for both the cart tables and the wishlist table.
    private lateinit var productsDBHelper: DBHelper

    // Set only from the presence of intent extras; the extra's value is never read, so passing
    // "from_checkout" with false still sets this to true.
    private var isFromCheckout = false
    private var isFromRegister = false

    // The social fields are written by the Facebook Graph callback or by handleSignInResult and
    // then sent by socialLoginUser, so they must be set before that call.
    private var strFirstNameSocial = ""
    private var strLastNameSocial = ""
    private var strFBSocialID = ""
    private var strEmailSocial = ""
    private var strUserDobSocial = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before setContentView and before initializeFB, which registers its callback on
        // this manager.
        callbackManager = CallbackManager.Factory.create();
        // The layout must be set before the following initializers, because they reach views
        // through the synthetic layout properties.
        setContentView(R.layout.activity_login)
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
        initializeFB()
        initializeGooglePlus()
    }

    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.sign_in_nav)
        Global.setBackArrowColor(
            this,
            ivArrow,
            linBackArrow,
            ivToolbarHeader,
            txtToolbarHeader
        )
    }

    // Opens the local database and reads which screen launched this one; both values are used
    // later to decide where setNavigation and onActivityResult go.
    private fun initializeFields() {
        productsDBHelper = DBHelper(this)
        if (intent.hasExtra("from_checkout")) {
            isFromCheckout = true
        }
        if (intent.hasExtra("from_register")) {
            isFromRegister = true
        }
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtSocialDesc.typeface = Global.fontBold
        txtOr.typeface = Global.fontMedium
        txtEmailLabel.typeface = Global.fontMedium
        txtPasswordLabel.typeface = Global.fontMedium
        edtEmail.typeface = Global.fontRegular
        edtPassword.typeface = Global.fontRegular
        txtSignIn.typeface = Global.fontButton
        txtSignUp.typeface = Global.fontButton
        txtForgotPassword.typeface = Global.fontMedium
        txtDontHave.typeface = Global.fontMedium
        txtRegisteredUser.typeface = Global.fontRegular
        txtGuestUser.typeface = Global.fontRegular
    }

    // Wires the screen's buttons; sign-in goes through validations, while the Facebook and Google
    // buttons are wired separately in initializeFB and initializeGooglePlus.
    private fun onClickListeners() {
        linBackArrow.setOnClickListener {
            onBackPressed()
        }
        relPasswordIcon.setOnClickListener {
            // A null transformation means the password is currently shown in plain text, so this
            // tap masks it again and swaps the two eye icons; otherwise it unmasks it.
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
        txtSignUp.setOnClickListener {
            // When this screen was opened from the register screen, going back returns there
            // instead of stacking a second register screen on top.
            if (isFromRegister){
                onBackPressed()
            } else{
                // Request code 104 is matched in onActivityResult, which handles a completed
                // registration.
                startActivityForResult(
                    Intent(this, RegisterActivity::class.java),
                    104
                )
            }
        }
        txtSignIn.setOnClickListener {
            validations()
        }
        txtForgotPassword.setOnClickListener {
            // Shows the reset-password bottom sheet over this screen; the sign-in flow is not
            // touched.
            val modalBottomSheet = ForgotPasswordBottomSheet().newInstance()
            modalBottomSheet.show(
                supportFragmentManager,
                "Bottom Sheet"
            )
        }
    }

    private fun validations() {
        if (edtEmail.text.toString().isEmpty()) {
            Global.showSnackBar(
                this,
                resources.getString(R.string.error_enter_email),
                linMainHolder
            )
        } else if (!Global.isValidEmail(edtEmail.text.toString())) {
            Global.showSnackBar(
                this,
                resources.getString(R.string.error_email),
                linMainHolder
            )
        } else if (edtPassword.text.toString().isEmpty()) {
            Global.showSnackBar(
                this,
                resources.getString(R.string.empty_password),
                linMainHolder
            )
        } else if (edtPassword.text.toString().length < 6) {
            Global.showSnackBar(
                this,
                resources.getString(R.string.error_password),
                linMainHolder
            )
        } else {
            loginUser()
        }
    }

    // Last network step of the login chain: success, empty response, error and offline (status 0)
    // all end in setNavigation, so the progress dialog is always hidden there.
    private fun getWishList() {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
           disposable= Global.apiService.wishListApi("wishlist/items/"+ Global.getUserID(this)+"?lang=" + Global.getLanguage(
                this
            )).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ responseModel ->
                    if (responseModel.isNotEmpty()) {
                        // Only the first element of the response list is read; its data becomes
                        // the full local wishlist.
                        val lstWishListProducts = responseModel[0].data
                        // The table is cleared before inserting so that items missing from the
                        // server's list do not stay in the local copy.
                        productsDBHelper.deleteTable("table_wishlist")
                        for (productModel in lstWishListProducts) {
                            productsDBHelper.addProductToWishList(productModel)
                        }
                        setNavigation()
                    } else {
                        setNavigation()
                    }

                },{ throwable ->
                    setNavigation()

                })
        } else {
            setNavigation()
        }
    }

    // Turns each database list into a comma-separated string by cutting the brackets from
    // toString; for example [12, 34] gives "[12, 34]" and then "12, 34", while an empty list "[]"
    // gives "".
    private fun addToCartOnline() {
        val itemEntityId = productsDBHelper.getAllCartEntityIDs().toString().substring(
            1, productsDBHelper.getAllCartEntityIDs().toString().length - 1
        )
        val itemQty = productsDBHelper.getAllCartProductQty().toString().substring(
            1, productsDBHelper.getAllCartProductQty().toString().length - 1
        )
        val itemParentSku = productsDBHelper.getAllCartParentIDs().toString().substring(
            1, productsDBHelper.getAllCartParentIDs().toString().length - 1
        )
        // Whether the upload succeeds, fails or is skipped offline, the chain goes on to
        // getWishList, so a cart error never stops the login from finishing.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            val addToCartData =
                AddToCartRequestModel(
                    AddToCartModel(
                        itemEntityId,
                        Global.getUserID(this),
                        itemQty,
                        itemParentSku
                    )
                )
           // The request carries the ids, quantities and parent SKUs as three strings together
           // with the user id just saved by the login step.
           disposable= Global.apiService.addToCartApi(
                "addtocart?lang=" + Global.getLanguage(
                    this
                ), addToCartData
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ responseModel ->
                    getWishList()
                },{ throwable ->
                    getWishList()
                })
        } else {
            getWishList()
        }
    }

    // When offline (status 0), this does nothing at all: no dialog and no message are shown.
    private fun loginUser() {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")
            val strEmail = edtEmail.text.toString()
            val strPassword = edtPassword.text.toString()
            // Device details sent with the login: the stored device token, the literal platform
            // "Android", the device model, "1.0" and the OS version.
            val deviceModel = DeviceModel(
                Constants.DEVICE_TOKEN,
                "Android",
                Constants.DEVICE_MODEL,
                "1.0",
                Constants.OS_VERSION
            )
            val loginRequestModel = LoginRequestModel(strEmail, strPassword, deviceModel)
           disposable= Global.apiService.loginApi(
                "customers/login?lang=" + Global.getLanguage(this), loginRequestModel
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ responseModel ->
                    if (responseModel.isNotEmpty()) {
                        // Success needs status 200 and a non-null data object; any other response
                        // shows the server's message below.
                        if (responseModel[0].status != null && responseModel[0].status == 200 && responseModel[0].data != null) {
                            // Each profile field is saved as it arrives, and a null field is
                            // stored as an empty string.
                            Global.saveStringInSharedPref(
                                this,
                                Constants.PREFS_USER_ID,
                                responseModel[0].data?.id ?: ""
                            )
                            Global.saveStringInSharedPref(
                                this,
                                Constants.PREFS_USER_FIRST_NAME,
                                responseModel[0].data?.firstname ?: ""
                            )
                            Global.saveStringInSharedPref(
                                this,
                                Constants.PREFS_USER_LAST_NAME,
                                responseModel[0].data?.lastname ?: ""
                            )
                            Global.saveStringInSharedPref(
                                this,
                                Constants.PREFS_USER_DOB,
                                responseModel[0].data?.dob ?: ""
                            )
                            Global.saveStringInSharedPref(
                                this,
                                Constants.PREFS_USER_EMAIL,
                                responseModel[0].data?.email ?: ""
                            )
                            Global.saveStringInSharedPref(
                                this,
                                Constants.PREFS_USER_TOKEN,
                                responseModel[0].data?.token ?: ""
                            )
                            // The stored password and social type are cleared so that values from
                            // an earlier social login do not remain after an email login.
                            Global.saveStringInSharedPref(
                                this,
                                Constants.PREFS_USER_PASSWORD,
                                ""
                            )
                            Global.saveStringInSharedPref(
                                this,
                                Constants.PREFS_USER_GENDER,
                                responseModel[0].data?.gender ?: ""
                            )
                            Global.saveStringInSharedPref(this, Constants.PREFS_SOCIAL_TYPE, "")

                            // The logged-in flag is set to "yes" and the guest flag is cleared, so
                            // the session is no longer treated as a guest one.
                            Global.saveStringInSharedPref(
                                this,
                                Constants.PREFS_isUSER_LOGGED_IN,
                                "yes"
                            )
                            Global.saveStringInSharedPref(this, Constants.PREFS_isGUEST_USER, "")
                            // The progress dialog stays up through the cart and wishlist calls; it
                            // is hidden only in setNavigation.
                            addToCartOnline()
                        } else {
                            // The server refused the login; its message is shown, or an empty
                            // snackbar if the message is null.
                            hideProgressDialog()
                            Global.showSnackBar(
                                this,
                                responseModel[0].message ?: "",
                                linMainHolder
                            )

                        }
                    } else {
                        // An empty response list counts as a failure and shows the generic error.
                        hideProgressDialog()
                        Global.showSnackBar(
                            this,
                            resources.getString(R.string.error),
                            linMainHolder
                        )
                    }
                },{ throwable ->
                    hideProgressDialog()
                    Global.showSnackBar(
                        this,
                        resources.getString(R.string.error),
                        linMainHolder
                    )
                })
        }
    }

    // strType is "facebook" or "google" as passed by the two sign-in callbacks; like loginUser, it
    // does nothing when offline.
    private fun socialLoginUser(strType: String) {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog("")
            val deviceModel = DeviceModels(
                Constants.DEVICE_TOKEN,
                "Android",
                Constants.DEVICE_MODEL,
                "1.0",
                Constants.OS_VERSION
            )
            // Only the email, first name, last name, strType and device details come from the
            // sign-in; all the other arguments are fixed literals.
            val requestModel = SocialRegisterRequestModel(
                strEmailSocial,
                strFirstNameSocial,
                "0",
                strLastNameSocial,
                "0",
                "",
                "",
                "",
                "",
                strType,
                deviceModel
            )
           disposable= Global.apiService.socialRegisterApi(
                "customers/socialregister?lang=" + Global.getLanguage(this), requestModel
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ responseModel ->
                    if (responseModel.isNotEmpty()) {
                        // Same success rule as loginUser: status 200 with non-null data.
                        if (responseModel[0].status != null && responseModel[0].status == 200 && responseModel[0].data != null) {
                            Global.saveStringInSharedPref(
                                this,
                                Constants.PREFS_USER_ID,
                                responseModel[0].data?.id ?: ""
                            )
                            Global.saveStringInSharedPref(
                                this,
                                Constants.PREFS_USER_FIRST_NAME,
                                responseModel[0].data?.firstname ?: ""
                            )
                            Global.saveStringInSharedPref(
                                this,
                                Constants.PREFS_USER_LAST_NAME,
                                responseModel[0].data?.lastname ?: ""
                            )
                            Global.saveStringInSharedPref(
                                this,
                                Constants.PREFS_USER_DOB,
                                responseModel[0].data?.dob ?: ""
                            )
                            Global.saveStringInSharedPref(
                                this,
                                Constants.PREFS_USER_EMAIL,
                                responseModel[0].data?.email ?: ""
                            )
                            Global.saveStringInSharedPref(
                                this,
                                Constants.PREFS_USER_TOKEN,
                                responseModel[0].data?.token ?: ""
                            )
                            Global.saveStringInSharedPref(this, Constants.PREFS_USER_PASSWORD, "")
                            // The sign-in source is stored here, unlike the email login, which
                            // stores an empty string.
                            Global.saveStringInSharedPref(this, Constants.PREFS_SOCIAL_TYPE, strType)
                            Global.saveStringInSharedPref(
                                this,
                                Constants.PREFS_USER_GENDER,
                                responseModel[0].data?.gender ?: ""
                            )
                            Global.saveStringInSharedPref(
                                this,
                                Constants.PREFS_isUSER_LOGGED_IN,
                                "yes"
                            )
                            Global.saveStringInSharedPref(this, Constants.PREFS_isGUEST_USER, "")

                            // The registration event is sent only on the success path, before the
                            // cart upload begins.
                            CustomEvents.eventCompletedRegistration(
                                this,
                                responseModel[0].data?.id,
                                responseModel[0].data?.firstname,
                                responseModel[0].data?.lastname,
                                responseModel[0].data?.email, strType
                            )
                            addToCartOnline()
                        } else {
                            hideProgressDialog()
                            Global.showSnackBar(this, responseModel[0].message ?: "", linMainHolder)
                        }
                    } else {
                        hideProgressDialog()
                        Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                    }
                },{ throwable ->
                    hideProgressDialog()
                    Global.showSnackBar(this, resources.getString(R.string.error), linMainHolder)
                })
        }
    }

    private fun initializeFB() {
        relFb.setOnClickListener {
            // Clears the email before each attempt, so an email from an earlier attempt cannot
            // pass the empty check when Graph returns none this time.
            strEmailSocial = ""
            LoginManager.getInstance()
                .logInWithReadPermissions(this, listOf("public_profile", "email"))
        }

        LoginManager.getInstance().registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // The callback below runs only after executeAsync; it reads the fields named
                    // in the parameters set further down.
                    val request = GraphRequest.newMeRequest(loginResult.accessToken)
                    { jsonObject, response ->
                        try {
                            // jsonObject!! and getString throw if the object is null or
                            // first_name, last_name or id is missing; the catch below then logs
                            // out with no message to the user.
                            strFirstNameSocial = jsonObject!!.getString("first_name")
                            strLastNameSocial = jsonObject.getString("last_name")
                            strFBSocialID = jsonObject.getString("id")
                            // Email and birthday are optional in the Graph response, so they are
                            // read only when present.
                            if (jsonObject.has("email")) {
                                strEmailSocial = jsonObject.getString("email")
                            }
                            if (jsonObject.has("birthday")) {
                                strUserDobSocial = jsonObject.getString("birthday")
                            }
                            // Logs out of the Facebook SDK once the profile is copied;
                            // socialLoginUser needs only the copied fields.
                            LoginManager.getInstance().logOut()

                            // Without an email the server call is skipped and a Facebook error is
                            // shown instead.
                            if (strEmailSocial.isEmpty()) {
                                Global.showSnackBar(
                                    this@LoginActivity,
                                    resources.getString(R.string.error_fb), linMainHolder
                                )
                            } else {
                                socialLoginUser("facebook")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            LoginManager.getInstance().logOut()
                        }
                    }

                    val parameters = Bundle()
                    parameters.putString(
                        "fields",
                        "id,name,email,gender, birthday, first_name, last_name"
                    )
                    request.parameters = parameters
                    request.executeAsync()
                }

                // A cancelled Facebook login shows nothing and leaves the screen as it is.
                override fun onCancel() {
                }

                override fun onError(exception: FacebookException) {
                    Global.showSnackBar(
                        this@LoginActivity,
                        resources.getString(R.string.error_fb),
                        linMainHolder
                    )
                }
            })
    }

    // Single exit for every successful login. From checkout it returns LOGIN_RESULT_CODE with an
    // empty intent to the caller; otherwise it starts HomeActivity with a message and clears the
    // task, so Back cannot return to this screen.
    private fun setNavigation() {
        hideProgressDialog()
        if (isFromCheckout) {
            val intent = Intent()
            setResult(Constants.LOGIN_RESULT_CODE, intent)
            finish()
        } else {
            val intent = Intent(this, HomeActivity::class.java)
            intent.putExtra(
                "msgToShow",
                resources.getString(R.string.login_signed_in)
            )
            intent.flags =
                FLAG_ACTIVITY_CLEAR_TASK or FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }
    }

    private fun initializeGooglePlus() {
        // Email is requested because handleSignInResult refuses to go on without one.
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        relGoogle.setOnClickListener {
                val signInIntent: Intent = mGoogleSignInClient.signInIntent
                startActivityForResult(signInIntent, signInRequestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Google result is handled only with RESULT_OK; any other result, including a
        // cancelled Google sign-in, goes to Facebook's callback manager.
        if (requestCode == signInRequestCode && resultCode == RESULT_OK) {
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        } else {
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }

        // 104 is the request code used when opening the register screen
        if (requestCode == 104) {
            // A finished registration is expected to return LOGIN_RESULT_CODE with non-null data;
            // with null data nothing happens and this screen stays open.
            if (resultCode == Constants.LOGIN_RESULT_CODE) {
                if (data != null) {
                    // Same split as setNavigation, but the home screen shows the registration
                    // message instead of the sign-in one.
                    if (isFromCheckout) {
                        setResult(Constants.LOGIN_RESULT_CODE)
                        finish()
                    } else {
                        val intent = Intent(this, HomeActivity::class.java)
                        intent.putExtra(
                            "msgToShow",
                            resources.getString(R.string.successfully_registered)
                        )
                        intent.flags =
                            FLAG_ACTIVITY_CLEAR_TASK or FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        finish()
                    }
                }
            }
        }

    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when the Google sign-in failed, which the outer catch
            // turns into a Google error snackbar.
            val account = completedTask.getResult(ApiException::class.java)
            try {
                strEmailSocial = account?.email ?: ""
                var arrName: List<String>? = null
                if (account != null) {
                    // For example, "Ana Maria Lopez" splits into ["Ana", "Maria", "Lopez"], so the
                    // first name is "Ana" and the last name is the display name after 3
                    // characters, trimmed, which is "Maria Lopez"; a one-word name gives an empty
                    // last name.
                    arrName = account.displayName?.trim()?.split(" ")
                }
                // With a null display name, arrName stays null, so both names become empty
                // strings.
                strFirstNameSocial = arrName?.get(0) ?: ""
                strLastNameSocial =
                    account?.displayName?.substring(arrName?.get(0)?.length ?: 0)?.trim() ?: ""
                // As with Facebook, a missing email blocks the server call and shows the Google
                // error instead.
                if (strEmailSocial.isEmpty()) {
                    Global.showSnackBar(
                        this,
                        resources.getString(R.string.error_google), linMainHolder
                    )
                } else {
                    socialLoginUser("google")
                }
            } catch (e: Exception) {
                Global.showSnackBar(
                    this,
                    resources.getString(R.string.error_google), linMainHolder
                )
            }
        } catch (e: ApiException) {
            Global.showSnackBar(
                this,
                resources.getString(R.string.error_google), linMainHolder
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the subscription held last is disposed; a call whose callback has not yet run will
        // not reach this screen after it is destroyed.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }
}
