/*
 * Runs the account screen inside HomeActivity. It shows either the signed-in user's name, email
 * and loyalty points or the guest sign-in and sign-up buttons, and sends each menu row to its
 * screen or dialog. onViewCreated sets up the host, the sign-in clients, the database helper, the
 * fonts and the click handlers, in that order; onResume and onHiddenChanged(false) then redraw the
 * user block from shared preferences. Rows that need an account send guests to LoginActivity for a
 * result, and onActivityResult refreshes the header and points after a successful login. The
 * single disposable field holds the points request, so hiding, logging out or destroying the view
 * cancels it.
 */
package com.melrolix.miniso.account.fragment

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment

import com.facebook.login.LoginManager
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.melrolix.miniso.R
import com.melrolix.miniso.account.model.LoyalityResponseModel
import com.melrolix.miniso.address.activity.AddressListingActivity
import com.melrolix.miniso.cms.activity.WebViewActivity
import com.melrolix.miniso.customerservice.CustomerServiceActivity
import com.melrolix.miniso.db.DBHelper
import com.melrolix.miniso.editprofile.activity.EditProfileActivity
import com.melrolix.miniso.giftcard.activity.GiftCardActivity
import com.melrolix.miniso.help.activity.HelpActivity
import com.melrolix.miniso.helper.AppController
import com.melrolix.miniso.helper.Constants
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.helper.interfaces.AlertDialogInterface
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.login.activity.LoginActivity
import com.melrolix.miniso.orderlisting.activity.OrderListingActivity
import com.melrolix.miniso.register.activity.RegisterActivity
import com.melrolix.miniso.wallet.activity.WalletActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AccountFragment : Fragment() {
    /**
     * Request code for every LoginActivity launch from this screen; onActivityResult refreshes
     * only when it comes back paired with Constants.LOGIN_RESULT_CODE.
     */
    private val LOGIN_REQUEST_CODE = 100
    /**
     * Used both as the request code and as the expected result code: onActivityResult reacts only
     * when GiftCardActivity finishes with resultCode 890 too, so that activity must set this same
     * number.
     */
    private val requestCodeGiftCard = 890
    /**
     * Assigned in initializeFields by casting the host, so this fragment must be attached to
     * HomeActivity; clickCartTab, updateBadge and finishAffinity are all called on it.
     */
    lateinit var mActivity: HomeActivity
    /**
     * Local database helper; logout uses it to empty the cart and wishlist tables.
     */
    private lateinit var productsDBHelper: DBHelper
    private lateinit var mAuth: FirebaseAuth
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Latest loyalty points subscription, or null before the first request. It is disposed on
     * hide/show changes, on logout and in onDestroyView, so a late answer is not delivered after
     * any of these.
     */
    private var disposable: Disposable? = null
    /**
     * Written and read only inside showNotificationDialog, to hold the message it builds.
     */
    private var strMessage = ""

    /**
     * Inflates fragment_account without attaching it; every later lookup goes through
     * view?.findViewById against this layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    /**
     * initializeFields must come first because mActivity is a lateinit that the handlers and
     * onResume dereference. setUserDetails is not called here; onResume runs after this callback
     * and draws the header.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize fields
        initializeFields()

        // All fonts are set here
        setFonts()

        // All onClickListener are here
        onClickListeners()
    }

    /*
     * All fonts are set here
     */
    private fun setFonts() {
        // Headings get the medium face, descriptions the regular face and tappable actions the
        // button face. The safe calls skip any id missing from the layout instead of throwing.
        view?.findViewById<TextView>(R.id.txtWelcomeLogin)?.typeface = Global.fontMedium
        view?.findViewById<TextView>(R.id.txtName)?.typeface = Global.fontMedium
        view?.findViewById<TextView>(R.id.txtEmail)?.typeface = Global.fontRegular
        view?.findViewById<TextView>(R.id.txtEditProfile)?.typeface = Global.fontButton
        view?.findViewById<TextView>(R.id.txtWelcome)?.typeface = Global.fontMedium
        view?.findViewById<TextView>(R.id.txtGuest)?.typeface = Global.fontRegular
        view?.findViewById<TextView>(R.id.txtSignIn)?.typeface = Global.fontButton
        view?.findViewById<TextView>(R.id.txtSignUp)?.typeface = Global.fontButton
        view?.findViewById<TextView>(R.id.txtOrders)?.typeface = Global.fontMedium
        view?.findViewById<TextView>(R.id.txtOrdersDesc)?.typeface = Global.fontRegular
        view?.findViewById<TextView>(R.id.txtAddress)?.typeface = Global.fontMedium
        view?.findViewById<TextView>(R.id.txtAddressDesc)?.typeface = Global.fontRegular
        view?.findViewById<TextView>(R.id.txtWallet)?.typeface = Global.fontMedium
        view?.findViewById<TextView>(R.id.txtWalletDesc)?.typeface = Global.fontRegular
        view?.findViewById<TextView>(R.id.txtGifts)?.typeface = Global.fontMedium
        view?.findViewById<TextView>(R.id.txtGiftsDesc)?.typeface = Global.fontRegular
        view?.findViewById<TextView>(R.id.txtLanguage)?.typeface = Global.fontMedium
        view?.findViewById<TextView>(R.id.txtLanguageDesc)?.typeface = Global.fontRegular
        view?.findViewById<TextView>(R.id.txtNotification)?.typeface = Global.fontMedium
        view?.findViewById<TextView>(R.id.txtNotificationDesc)?.typeface = Global.fontRegular
        view?.findViewById<TextView>(R.id.txtServices)?.typeface = Global.fontMedium
        view?.findViewById<TextView>(R.id.txtServicesDesc)?.typeface = Global.fontRegular
        view?.findViewById<TextView>(R.id.txtHelp)?.typeface = Global.fontMedium
        view?.findViewById<TextView>(R.id.txtHelpDesc)?.typeface = Global.fontRegular
        view?.findViewById<TextView>(R.id.txtRateUs)?.typeface = Global.fontMedium
        view?.findViewById<TextView>(R.id.txtRateDesc)?.typeface = Global.fontRegular
        view?.findViewById<TextView>(R.id.txtShare)?.typeface = Global.fontMedium
        view?.findViewById<TextView>(R.id.txtShareDesc)?.typeface = Global.fontRegular
        view?.findViewById<TextView>(R.id.txtSubscribe)?.typeface = Global.fontMedium
        view?.findViewById<TextView>(R.id.txtSubscribeDesc)?.typeface = Global.fontRegular
        view?.findViewById<TextView>(R.id.txtLogout)?.typeface = Global.fontMedium
        view?.findViewById<TextView>(R.id.txtLogoutDesc)?.typeface = Global.fontRegular
        view?.findViewById<TextView>(R.id.txtLoyaltyPoints)?.typeface = Global.fontMedium
        view?.findViewById<TextView>(R.id.txtFollowUs)?.typeface = Global.fontMedium
    }

    /*
     * Initialize all fields
     */
    private fun initializeFields() {
        // The cast fails with ClassCastException when the host is any activity other than
        // HomeActivity.
        mActivity = activity as HomeActivity
        // Default sign-in with the email scope; the client built from it is kept so that logout
        // can call signOut on it.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso)
        mAuth = FirebaseAuth.getInstance()
        productsDBHelper = DBHelper(mActivity)
    }

    /*
     * All OnClickListeners are here
     */
    private fun onClickListeners() {
        view?.findViewById<TextView>(R.id.txtEditProfile)?.setOnClickListener {
            startActivity(Intent(mActivity, EditProfileActivity::class.java))
        }

        // The orders, address, gifts and wallet rows share one pattern. Logged-in users go
        // straight to the screen. Guests go to LoginActivity for a result with the same extra, and
        // a successful login is handled in onActivityResult without reopening the row they tapped.
        view?.findViewById<RelativeLayout>(R.id.relOrders)?.setOnClickListener {
            // Login state is checked on every tap, not cached, so a login or logout made elsewhere
            // takes effect on the next tap.
            if (Global.isUserLoggedIn(mActivity)) {
                //open order listing
                startActivity(Intent(mActivity, OrderListingActivity::class.java))
            } else {
                // if user is not logged in open login screen
                val intent = Intent(mActivity, LoginActivity::class.java)
                intent.putExtra("from_checkout", "yes")
                startActivityForResult(intent, LOGIN_REQUEST_CODE)
            }
        }

        view?.findViewById<RelativeLayout>(R.id.relAddress)?.setOnClickListener {
            if (Global.isUserLoggedIn(mActivity)) {
                //open address listing
                startActivity(Intent(mActivity, AddressListingActivity::class.java))
            } else {
                // if user is not logged in open login screen
                val intent = Intent(mActivity, LoginActivity::class.java)
                intent.putExtra("from_checkout", "yes")
                startActivityForResult(intent, LOGIN_REQUEST_CODE)
            }
        }

        view?.findViewById<RelativeLayout>(R.id.relGifts)?.setOnClickListener {
            // Gift cards open for a result, so a completed purchase can switch HomeActivity to its
            // cart tab in onActivityResult.
            if (Global.isUserLoggedIn(mActivity)) {
                //open gift card
                startActivityForResult(Intent(mActivity, GiftCardActivity::class.java), requestCodeGiftCard)
            } else {
                // if user is not logged in open login screen
                val intent = Intent(mActivity, LoginActivity::class.java)
                intent.putExtra("from_checkout", "yes")
                startActivityForResult(intent, LOGIN_REQUEST_CODE)
            }
        }

        view?.findViewById<RelativeLayout>(R.id.relWallet)?.setOnClickListener {
            if (Global.isUserLoggedIn(mActivity)) {
                // if user is logged in, open wallet screen
                startActivity(Intent(mActivity, WalletActivity::class.java))
            } else {
                // if user is not logged in open login screen
                val intent = Intent(mActivity, LoginActivity::class.java)
                intent.putExtra("from_checkout", "yes")
                startActivityForResult(intent, LOGIN_REQUEST_CODE)
            }
        }

        view?.findViewById<RelativeLayout>(R.id.relLanguage)?.setOnClickListener {
            val strTitle = getString(R.string.change_language_lang)
            val strDesc = getString(R.string.change_language_msg)
            val yes = getString(R.string.yes_lang)
            val no = getString(R.string.no_lang)
            // On yes, AppController switches the language and a fresh HomeActivity is started.
            // finishAffinity then closes this activity and those below it in the task with the
            // same affinity, so the screens built in the previous language are gone.
            Global.showAlertReverse(mActivity, strTitle, strDesc, yes, no, object :
                AlertDialogInterface {
                override fun onClick() {
                    AppController.instance.changeLanguage()
                    val intent = Intent(mActivity, HomeActivity::class.java)
                    startActivity(intent)
                    mActivity.finishAffinity()
                }
            })
        }

        view?.findViewById<RelativeLayout>(R.id.relNotification)?.setOnClickListener {
            showNotificationDialog()
        }

        view?.findViewById<RelativeLayout>(R.id.relServices)?.setOnClickListener {
            startActivity(Intent(mActivity, CustomerServiceActivity::class.java))
        }

        view?.findViewById<RelativeLayout>(R.id.relHelp)?.setOnClickListener {
            startActivity(Intent(mActivity, HelpActivity::class.java))
        }

        view?.findViewById<RelativeLayout>(R.id.relRate)?.setOnClickListener {
            showRatingDialog()
        }

        view?.findViewById<RelativeLayout>(R.id.relShare)?.setOnClickListener {
            callSharingIntent()
        }

        view?.findViewById<RelativeLayout>(R.id.relLogout)?.setOnClickListener {
            showLogoutDialog()
        }

        // Both social icons open the in-app WebViewActivity with a title string and a link held in
        // Global.
        view?.findViewById<ImageView>(R.id.imgFacebook)?.setOnClickListener {
            // opening web page here
            val intent = Intent(mActivity, WebViewActivity::class.java)
            intent.putExtra("strTitle", getString(R.string.fb_page))
            intent.putExtra("value", Global.FB_LINK)
            startActivity(intent)
        }

        view?.findViewById<ImageView>(R.id.imgInstagram)?.setOnClickListener {
            // opening web page here
            val intent = Intent(mActivity, WebViewActivity::class.java)
            intent.putExtra("strTitle", getString(R.string.instagram_page))
            intent.putExtra("value", Global.INSTAGRAM_LINK)
            startActivity(intent)
        }

        // The guest block's sign-in button uses the same request code, so its result flows through
        // onActivityResult like the guarded rows.
        view?.findViewById<TextView>(R.id.txtSignIn)?.setOnClickListener {
            // if user is not logged in open login screen
            val intent = Intent(mActivity, LoginActivity::class.java)
            intent.putExtra("from_checkout", "yes")
            startActivityForResult(intent, LOGIN_REQUEST_CODE)
        }

        view?.findViewById<TextView>(R.id.txtSignUp)?.setOnClickListener {
            // Started without a result, so onActivityResult does not fire after registering; the
            // next onResume redraws the user block instead.
            val intent = Intent(mActivity, RegisterActivity::class.java)
            intent.putExtra("from_account", "yes")
            startActivity(intent)
        }

        view?.findViewById<RelativeLayout>(R.id.relSubscribe)?.setOnClickListener {
            // open subscribe bottom sheet
            val newsLetterBottomSheet = NewsLetterBottomSheet()
            // The sheet is shown on the activity's fragment manager under the tag Bottom Sheet, so
            // its lifecycle follows the activity rather than this fragment's view.
            val bottomSheet = newsLetterBottomSheet.newInstance()
            bottomSheet.show(mActivity.supportFragmentManager, "Bottom Sheet")
        }
    }

    /*
     * Show rating dialog
     */
    private fun showRatingDialog() {
        // A new dialog is built on each tap of the rate row; nothing keeps a reference to it after
        // show.
        val dialog = Dialog(mActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.rating_dialog)

        val lp = WindowManager.LayoutParams()
        // The window's current attributes are copied first, so only width, height and gravity are
        // overridden; the dialog then spans the screen width and sits centered.
        lp.copyFrom(dialog.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window?.attributes = lp

        val txtDesc = dialog.findViewById(R.id.txtRateNote) as TextView
        val rating = dialog.findViewById(R.id.ratingBar) as RatingBar
        val txtRate = dialog.findViewById(R.id.txtRateNow) as TextView
        val txtLater = dialog.findViewById(R.id.txtLater) as TextView
        val ivLogo = dialog.findViewById(R.id.ivLogo) as ImageView

        // Preset to five stars; the two buttons below only dismiss the dialog or go on to the
        // store.
        rating.rating = 5f

        // The logo follows the current language: English gets logo_en and every other language
        // gets logo_ar.
        if (Global.isEnglishLanguage(mActivity)) {
            ivLogo.setImageResource(R.drawable.logo_en)
        } else {
            ivLogo.setImageResource(R.drawable.logo_ar)
        }

        txtDesc.typeface = Global.fontSemiBold
        txtRate.typeface = Global.fontButton
        txtLater.typeface = Global.fontButton

        // The dialog is dismissed before the store intent starts, so it does not stay on the
        // activity's window.
        txtRate.setOnClickListener {
            dialog.dismiss()
            callRatingIntent()
        }

        txtLater.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /*
     * Open the store page to rate app
     */
    private fun callRatingIntent() {
        // Tries the store app's market scheme first. When no activity handles it,
        // ActivityNotFoundException switches to the same details page over the web, so devices
        // without the store app open it in a browser.
        val uri: Uri = Uri.parse("market://details?id=" + mActivity.packageName)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val uri = Uri.parse("http://play.google.com/store/apps/details?id=" + mActivity.packageName)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    /*
     * If user is logged in, we show user details else we show sign in and sign up button
     */
    private fun setUserDetails() {
        //setting user details
        if (Global.isUserLoggedIn(mActivity)) {
            // Each value comes from shared preferences, where logout writes blank strings, but
            // this branch only runs while logged in.
            val firstName = Global.getStringFromSharedPref(mActivity, Constants.PREFS_USER_FIRST_NAME)
            val lastName = Global.getStringFromSharedPref(mActivity, Constants.PREFS_USER_LAST_NAME)
            val email = Global.getStringFromSharedPref(mActivity, Constants.PREFS_USER_EMAIL)
            //show user details
            view?.findViewById<LinearLayout>(R.id.linUserDetails)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.linGuest)?.visibility = View.GONE
            // The logout row and its divider show only for a signed-in user, so the guest state
            // offers no logout.
            view?.findViewById<RelativeLayout>(R.id.relLogout)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.viewLogout)?.visibility = View.VISIBLE

            // Joined with one space: first name X and last name Y show as "X Y"; an empty last
            // name leaves a trailing space.
            view?.findViewById<TextView>(R.id.txtName)?.text = "$firstName $lastName"
            view?.findViewById<TextView>(R.id.txtEmail)?.text = email
        } else {
            //hide user details
            view?.findViewById<LinearLayout>(R.id.linUserDetails)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.linGuest)?.visibility = View.VISIBLE
            view?.findViewById<RelativeLayout>(R.id.relLogout)?.visibility = View.GONE
            view?.findViewById<View>(R.id.viewLogout)?.visibility = View.GONE
        }

        //setting language
        view?.findViewById<TextView>(R.id.txtLanguageDesc)?.text = if (Global.getStringFromSharedPref(mActivity, Constants.PREFS_APP_LANG) == "en") {
            // Only a stored language of exactly en shows English; any other stored value falls
            // through to the Arabic label.
            mActivity.resources.getString(R.string.english)
        } else {
            mActivity.resources.getString(R.string.arabic)
        }
    }

    /*
     * Share app intent
     */
    private fun callSharingIntent() {
        // Plain text share: the subject is the app name and the body is share_msg, a newline and
        // the store page link, offered through a system chooser titled Share via.
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, mActivity.resources.getString(R.string.app_name))
        sendIntent.putExtra(Intent.EXTRA_TEXT, mActivity.resources.getString(R.string.share_msg) +
                "\nhttps://play.google.com/store/apps/details?id=com.melrolix.miniso")
        sendIntent.type = "text/plain"
        startActivity(Intent.createChooser(sendIntent, "Share via"))
    }

    /**
     * Two flows end here. A login result with LOGIN_RESULT_CODE refetches points only if the user
     * is now logged in, then redraws the header. A gift card result needs both codes equal to 890
     * plus a giftCardSuccess extra before HomeActivity switches to its cart tab. Any other pair of
     * codes is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Constants.LOGIN_RESULT_CODE) {
            if (Global.isUserLoggedIn(mActivity)) {
                getLoyaltyPoints()
            }
            setUserDetails()
        } else if (requestCode == requestCodeGiftCard && resultCode == requestCodeGiftCard) {
            if (data != null) {
                if (data.hasExtra("giftCardSuccess")) {
                    mActivity.clickCartTab()
                }
            }
        }
    }

    /*
     * Logout dialog
     */
    private fun showLogoutDialog() {
        Global.showAlert(mActivity, getString(R.string.logout), getString(R.string.logout_msg), getString(R.string.yes), getString(R.string.no), object : AlertDialogInterface {
            override fun onClick() {
                //logout here
                productsDBHelper.deleteTable("table_cart")
                productsDBHelper.deleteTable("table_wishlist")
                mActivity.updateBadge()
                // The logged-in flag becomes no and each user field is overwritten with an empty
                // string rather than removed. These writes come before setUserDetails at the end,
                // so it redraws the guest state.
                Global.saveStringInSharedPref(mActivity, Constants.PREFS_isUSER_LOGGED_IN, "no")
                Global.saveStringInSharedPref(mActivity, Constants.PREFS_USER_ID, "")
                Global.saveStringInSharedPref(mActivity, Constants.PREFS_USER_FIRST_NAME, "")
                Global.saveStringInSharedPref(mActivity, Constants.PREFS_USER_LAST_NAME, "")
                Global.saveStringInSharedPref(mActivity, Constants.PREFS_USER_DOB, "")
                Global.saveStringInSharedPref(mActivity, Constants.PREFS_USER_EMAIL, "")
                Global.saveStringInSharedPref(mActivity, Constants.PREFS_USER_TOKEN, "")
                Global.saveStringInSharedPref(mActivity, Constants.PREFS_USER_PASSWORD, "")
                Global.saveStringInSharedPref(mActivity, Constants.PREFS_SOCIAL_TYPE, "")
                Global.saveStringInSharedPref(mActivity, Constants.PREFS_isGUEST_USER, "")
                // Ends the Firebase, Google and Facebook sessions; see googleSignOut.
                googleSignOut()
                // A points request still running is dropped, so no late answer shows the old balance.
                disposable?.dispose()
                // Hidden here because setUserDetails never touches the points text.
                view?.findViewById<TextView>(R.id.txtLoyaltyPoints)?.visibility = View.GONE
                setUserDetails()
            }
        })
    }

    private fun showNotificationDialog() {
        // Reads the system setting each time the dialog opens, so the offer matches any change the
        // user has made in settings since.
        val notificationManagerCompat = NotificationManagerCompat.from(requireActivity())
        // The same format string gets disable when notifications are on and enable when they are
        // off.
        strMessage = if (notificationManagerCompat.areNotificationsEnabled()) {
            // enabled
            resources.getString(R.string.notification_alert_msg, getString(R.string.disable))
        } else {
            // disabled
            resources.getString(R.string.notification_alert_msg, getString(R.string.enable))
        }
        // Yes opens the system settings screen; onResume refreshes the row's on or off label when
        // the user comes back.
        Global.showAlert(mActivity, getString(R.string.notification_alert_title), strMessage, getString(R.string.yes), getString(R.string.no), object : AlertDialogInterface {
            override fun onClick() {
                //open settings here
                notificationSettings()
            }
        })
    }

    /*
     * To open notification settings here
     */
    private fun notificationSettings() {
        try {
            val intent = Intent()
            // Above API 25, the app notification screen takes EXTRA_APP_PACKAGE. API 21 to 25 use
            // the same action with the app_package and app_uid extras. Older versions fall back to
            // the app details screen, addressed by a package: URI.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireActivity().packageName)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra("app_package", requireActivity().packageName)
                intent.putExtra("app_uid", requireActivity().applicationInfo?.uid)
            } else {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + requireActivity().packageName)
            }
            // Any exception from building or starting the intent is caught and ignored, so the tap
            // then opens nothing.
            startActivity(intent)
        } catch (e: java.lang.Exception) {
        }
    }

    /*
     * Show shimmer effect on points
     */
    private fun showAppSkeleton() {
        // Swaps the points text for a running shimmer placeholder; exceptions thrown while doing
        // so are ignored.
        try {
            view?.findViewById<ShimmerFrameLayout>(R.id.shimmerLoyalty)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.txtLoyaltyPoints)?.visibility = View.GONE
            view?.findViewById<ShimmerFrameLayout>(R.id.shimmerLoyalty)?.startShimmer()
        } catch (e: java.lang.Exception) {
        }
    }

    /*
     * Hide shimmer effect on points
     */
    private fun hideAppSkeleton() {
        // The reverse of showAppSkeleton: stops the shimmer and makes the points text visible
        // again with whatever it currently holds.
        try {
            view?.findViewById<ShimmerFrameLayout>(R.id.shimmerLoyalty)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.txtLoyaltyPoints)?.visibility = View.VISIBLE
            view?.findViewById<ShimmerFrameLayout>(R.id.shimmerLoyalty)?.stopShimmer()
        } catch (e: java.lang.Exception) {
        }
    }

    /*
     * Get loyalty points here
     */
    private fun getLoyaltyPoints() {
        // Requests only when NetworkUtil.getConnectivityStatus returns a non-zero value; otherwise
        // no request, skeleton or error appears.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showAppSkeleton()
            // The path is customerinfo/ plus the user id, with the language as the lang query
            // value. The call runs on the io scheduler and its result is delivered on the main
            // thread, so the callbacks can touch the views.
            disposable = Global.getApiService().loyaltyPoints("customerinfo/" + Global.getUserID(mActivity) + "?lang=" + Global.getLanguage(mActivity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result: LoyalityResponseModel? ->
                        if (result != null) {
                            hideAppSkeleton()
                            // The response is read by index, and only the first element's status
                            // and data are used.
                            val status = result[0].status
                            if (status != null && status == 200 && result[0].data != null) {
                                // Balance is compared as a string: exactly 0 hides the points
                                // line, while any other value, such as 150, is formatted into
                                // loyalty_points_account and shown.
                                if (result[0].data?.balance.equals("0")) {
                                    view?.findViewById<TextView>(R.id.txtLoyaltyPoints)?.visibility = View.GONE
                                } else {
                                    view?.findViewById<TextView>(R.id.txtLoyaltyPoints)?.visibility = View.VISIBLE
                                    view?.findViewById<TextView>(R.id.txtLoyaltyPoints)?.text = resources.getString(R.string.loyalty_points_account, result[0].data?.balance)
                                }
                            }
                        } else {
                            // A null result gets the same handling as the error callback below:
                            // the skeleton is hidden and the error snackbar is anchored on
                            // linMainHolder.
                            hideAppSkeleton()
                            Global.showSnackBar(mActivity, resources.getString(R.string.error), view?.findViewById<View>(R.id.linMainHolder)!!)
                        }
                    }
                ) { _: Throwable? ->
                    hideAppSkeleton()
                    Global.showSnackBar(mActivity, resources.getString(R.string.error), view?.findViewById<View>(R.id.linMainHolder)!!)
                }
        }
    }

    /**
     * Ends the Firebase, Google and Facebook sessions in turn without waiting; the Task returned
     * by the Google client's signOut is not observed here.
     */
    private fun googleSignOut() {
        //Firebase sign out
        mAuth.signOut()

        //Google sign out
        mGoogleSignInClient.signOut()

        //Facebook logout
        LoginManager.getInstance().logOut()
    }

    /**
     * Runs on first display and on every return from another activity, so login state, name and
     * the notification on or off label follow changes made elsewhere, such as in the system
     * settings screen.
     */
    override fun onResume() {
        super.onResume()
        setUserDetails()

        val notificationManagerCompat = NotificationManagerCompat.from(requireActivity())
        if (notificationManagerCompat.areNotificationsEnabled()) {
            // enabled
            view?.findViewById<TextView>(R.id.txtNotificationDesc)?.text = mActivity.resources.getString(R.string.notification_on)
        } else {
            // disabled
            view?.findViewById<TextView>(R.id.txtNotificationDesc)?.text = mActivity.resources.getString(R.string.notification_off)
        }
    }

    /**
     * Cancels any points request tied to the view being destroyed. The field is not cleared, and a
     * later dispose on the already disposed subscription has no effect in RxJava.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
    }

    /**
     * Called when a fragment transaction hides or shows this fragment. Any running points request
     * is cancelled first. On becoming visible, a logged-in user gets one fresh points request and
     * the header is redrawn, so repeated show and hide cycles never leave two requests running.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        if (!hidden) {
            if (Global.isUserLoggedIn(mActivity)) {
                getLoyaltyPoints()
            }
            setUserDetails()
        }
    }
}
