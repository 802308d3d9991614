/*
 * Runs a customer service screen that offers three contact routes: a phone call, an email with a
 * chosen subject, and live chat. onCreate sets the layout first, because the toolbar, font and
 * listener helpers all look up views that exist only after setContentView. A phone call asks for
 * confirmation before opening the dialer with the support number. Email opens a bottom sheet wheel
 * of subjects and builds a mailto URI from the chosen subject. Live chat passes the stored user
 * name and email to ZopimChat as visitor info, then opens LiveChatActivity.
 */
package com.melrolix.miniso.customerservice

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Constants
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.WheelView
import com.melrolix.miniso.helper.interfaces.AlertDialogInterface
import com.zopim.android.sdk.api.ZopimChat
import com.zopim.android.sdk.model.VisitorInfo

class CustomerServiceActivity : BaseActivity() {

    private val REQUEST_PHONE_CALL: Int = 1
    private val LOGIN_REQUEST_CODE = 100
    /**
     * Holds the subject picked in the email sheet and is written only when Done is tapped.
     */
    private var strSelectedOption = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the helper calls below; otherwise their findViewById lookups return
        // null and the property assignments throw.
        setContentView(R.layout.activity_customer_service)

        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        findViewById<TextView>(R.id.txtToolbarHeader).text = resources.getString(R.string.cust_services)

        Global.setBackArrowColor(
            this,
            findViewById(R.id.ivArrow),
            findViewById(R.id.linBackArrow),
            findViewById(R.id.ivToolbarHeader),
            findViewById(R.id.txtToolbarHeader)
        )
    }

    private fun setFonts() {
        findViewById<TextView>(R.id.txtToolbarHeader).typeface = Global.fontNavBar

        findViewById<TextView>(R.id.txtCallUs).typeface = Global.fontSemiBold
        findViewById<TextView>(R.id.txtLiveChat).typeface = Global.fontSemiBold
        findViewById<TextView>(R.id.txtEmail).typeface = Global.fontSemiBold

    }

    private fun onClickListeners() {
        // The toolbar arrow goes through the same onBackPressed path as the system back button.
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener {
            onBackPressed()
        }

        findViewById<RelativeLayout>(R.id.relCallUs).setOnClickListener {

            // The message is the call_message format with the support number inserted, and the
            // dial starts only from the AlertDialogInterface callback.
            Global.showAlert(
                this,
                getString(R.string.are_you_sure),
                String.format(resources.getString(R.string.call_message), Global.SUPPORT_CALL),
                getString(R.string.yes),
                getString(R.string.no),
                object : AlertDialogInterface {
                    override fun onClick() {
                        val intent = Intent()
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call, so no call permission is involved.
                        intent.action = Intent.ACTION_DIAL
                        // For a number 123 the URI becomes "tel:123".
                        intent.data = Uri.parse("tel:" + Global.SUPPORT_CALL)
                        startActivity(intent)

                    }
                })
        }

        findViewById<RelativeLayout>(R.id.relEmail).setOnClickListener {

            // The layout is inflated with a null root because BottomSheetDialog supplies the
            // parent when the content is set.
            val dialogView = layoutInflater.inflate(R.layout.layout_bottom_dialog_attribute, null)

            val dialog = BottomSheetDialog(this)
            dialog.setContentView(dialogView)
            // With both cancel flags off, an outside tap or the back key cannot close the sheet,
            // so only Done or Cancel dismiss it.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)

            val wheelView = dialogView.findViewById<WheelView>(R.id.wheelView)
            val txtDone = dialogView.findViewById<TextView>(R.id.txtDone)
            val txtCancel = dialogView.findViewById<TextView>(R.id.txtCancel)
            txtCancel.typeface = Global.fontMedium
            txtDone.typeface = Global.fontMedium

            // The order of this array matters because the wheel's seletedIndex is used to index
            // back into it, so the list given to setItems must keep the same order.
            val subjects = arrayOf(
                resources.getString(R.string.exchange_refund),
                resources.getString(R.string.delivery),
                resources.getString(R.string.missed_item),
                resources.getString(R.string.faulty_item),
                resources.getString(R.string.others),
                resources.getString(R.string.complain_suggestion)
            )
            wheelView.setItems(subjects.toList())

            txtCancel.setOnClickListener{ dialog.dismiss()  }

            txtDone.setOnClickListener{
                dialog.dismiss()
                // For example, if the wheel rests on the third entry, index 2 selects the
                // missed_item string as the subject.
                strSelectedOption = subjects[wheelView.seletedIndex]

                // Encoding escapes spaces and characters such as & so the subject cannot break the
                // query string. For example, "A & B" becomes "A%20%26%20B".
                val subject = Uri.encode(strSelectedOption);
                val body = Uri.encode("")
                // The cc and body parameters stay empty, so the email app opens with only the
                // recipient and subject filled in.
                val mailto = "mailto:${Global.SUPPORT_EMAIL}?cc=&subject=$subject&body=$body"

                // ACTION_SENDTO with a mailto URI limits the handlers to apps that send email.
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse(mailto)
                }
                // When no app handles mailto, startActivity throws ActivityNotFoundException, and
                // a snackbar anchored on linMain is shown instead of a crash.
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Global.showSnackBar(
                        this,
                        resources.getString(R.string.email_client_error),
                        findViewById<LinearLayout>(R.id.linMain)
                    )
                }
            }

            // The sheet is shown only after its wheel items and button listeners are set, so it is
            // complete when it first appears.
            dialog.show()

        }

        findViewById<RelativeLayout>(R.id.relLiveChat).setOnClickListener {

            // The visitor name joins the stored first and last names with a single space, the
            // email comes from preferences, and the phone number is always sent empty.
            ZopimChat.setVisitorInfo(
                VisitorInfo.Builder()
                .name(
                    Global.getStringFromSharedPref(
                        this,
                        Constants.PREFS_USER_FIRST_NAME
                    ) + " " + Global.getStringFromSharedPref(
                        this,
                        Constants.PREFS_USER_LAST_NAME
                    )
                )
                .email(
                    Global.getStringFromSharedPref(
                        this,
                        Constants.PREFS_USER_EMAIL
                    )
                )
                .phoneNumber("")
                .build())

            // The visitor info is set before the chat screen starts, so LiveChatActivity opens
            // with it already in place.
            val intent = Intent(applicationContext, LiveChatActivity::class.java)
            startActivity(intent)
        }
    }

    private fun initializeFields() {
    }
}
