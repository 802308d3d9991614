/*
 * Gives the activities that extend it blocking dialogs and a notification check. Each show method
 * builds its dialog through fullScreenDialog, which shows it at once and keeps it in a field, and
 * the matching hide method dismisses that field. The user can't cancel these dialogs, so every
 * show needs a later hide. The loading and skeleton dialogs each live in their own field, and a
 * show call made while that dialog is on screen adds no second one.
 */
package com.melrolix.miniso.helper

import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.melrolix.miniso.R

/**
 * Base of the app's activities: the loading dialog, the blank skeleton dialog and the
 * notification permission check.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Holds the loading dialog while it is on screen and is null once hidden; hideProgressDialog
     * resets it so the next show builds a fresh one.
     */
    private var progressDialog: Dialog? = null
    private var skeletonProgressDialog: Dialog? = null

    /**
     * "B" uses the bottom-bar layout, "F" the full-screen layout, and any other value the default.
     */
    open fun showProgressDialog(type: String) {
        val dialogView: View = when (type) {
            "B" -> layoutInflater.inflate(R.layout.dialog_loading_bottom_bar, null)
            "F" -> layoutInflater.inflate(R.layout.dialog_loading_full_screen, null)
            else -> layoutInflater.inflate(R.layout.dialog_loading, null)
        }
        dialogView.findViewById<TextView>(R.id.txtLoading)?.typeface = Global.getFontBold()
        // A loading dialog that is already showing stays as it is, so repeated calls put no second
        // dialog over it.
        if (progressDialog?.isShowing == true) return
        progressDialog = fullScreenDialog(dialogView)
    }

    open fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    /** A transparent, full-screen dialog that blocks touches while a skeleton shows. */
    fun showSkeletonDialog() {
        if (skeletonProgressDialog?.isShowing == true) return
        val dialogView = layoutInflater.inflate(R.layout.dialog_with_empty, null)
        skeletonProgressDialog = fullScreenDialog(dialogView)
        // Set after the dialog is shown, the transparent window background lets the screen
        // underneath stay visible while touches still land on the dialog.
        skeletonProgressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun hideSkeletonProgressDialog() {
        // Unlike the loading field, this one isn't reset to null; a dismissed dialog no longer
        // reports isShowing, so the next showSkeletonDialog still builds a new one.
        if (skeletonProgressDialog != null && skeletonProgressDialog!!.isShowing) {
            skeletonProgressDialog?.dismiss()
        }
    }

    private fun fullScreenDialog(dialogView: View): Dialog {
        val dialog = Dialog(this, R.style.MyTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
        // The dialog fills the whole screen, so touches anywhere reach the dialog and not the
        // activity below.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The status bar takes a color only when the window draws system bar backgrounds, so this
        // flag is needed for statusBarColor below; clearing systemUiVisibility drops any
        // light-status-bar or fullscreen flags.
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog.window?.decorView?.systemUiVisibility = 0
        dialog.window?.statusBarColor = ContextCompat.getColor(this, R.color.red_color_toolbar)
        // Neither back nor an outside tap closes it, so only hideProgressDialog or
        // hideSkeletonProgressDialog removes it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        return dialog
    }

    /**
     * From Android 13 notifications need a runtime permission; asks for it when missing.
     */
    fun isNotificationPermissionEnabled(): Boolean {
        val permission = "android.permission.POST_NOTIFICATIONS"
        // Below API 33 there is no runtime grant, so only the app's notification switch in system
        // settings decides the result.
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
        ) {
            // The request is asynchronous: the user's answer arrives later in
            // onRequestPermissionsResult with code 310, while this call has already returned
            // false.
            ActivityCompat.requestPermissions(this, arrayOf(permission), 310)
            return false
        }
        return NotificationManagerCompat.from(this).areNotificationsEnabled()
    }
}
