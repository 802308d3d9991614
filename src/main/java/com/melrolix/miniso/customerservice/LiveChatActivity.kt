package com.melrolix.miniso.customerservice

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem

import com.melrolix.miniso.R
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global
import com.zopim.android.sdk.api.Chat
import com.zopim.android.sdk.api.ZopimChat
import com.zopim.android.sdk.chatlog.ZopimChatLogFragment
import com.zopim.android.sdk.prechat.ChatListener
import com.zopim.android.sdk.prechat.PreChatForm
import com.zopim.android.sdk.prechat.ZopimChatFragment
import com.zopim.android.sdk.widget.ChatWidgetService
import kotlinx.android.synthetic.main.activity_live_chat.*

class LiveChatActivity : BaseActivity(), ChatListener {

    // Request code that marks the result of the overlay-permission screen opened in
    // initializeFields.
    companion object {
        private const val OVERLAY_PERMISSION_REQ_CODE = 100

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_chat)

        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()

    }

    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.live_chat)
        Global.setBackArrowColor(
            this,
            ivArrow,
            linBackArrow,
            ivToolbarHeader,
            txtToolbarHeader
        )

    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar

    }

    private fun initializeFields() {

        // Ask for the "draw over other apps" permission if it has not been granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The settings screen is opened without waiting for its result; the chat setup below
            // still runs in the same call.
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(
                    Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")
                    ),
                    OVERLAY_PERMISSION_REQ_CODE
                )
            }
        }

        // If the chat widget service can be stopped, it was already running, so resume the session of chat.
        if (stopService(Intent(this, ChatWidgetService::class.java))) {
            // Returning here skips the pre-chat form, so an ongoing session opens on its log
            // instead of starting over.
            resumeChat()
            return
        }

        // If the activity was launched with the resume action, resume the existing session.
        if (intent != null && "zopim.action.RESUME_CHAT" == intent.action) {
            resumeChat()
            return
        }

        // If the current Zopim chat session has ended, start a new one.
        if (ZopimChat.resume(this).hasEnded()) {
            // The new session keeps the visitor details that CustomerServiceActivity set.
            // Every pre-chat field is optional, so the form never blocks starting a chat.
            val config = ZopimChat.SessionConfig()
                .preChatForm(
                    PreChatForm.Builder()
                        .name(PreChatForm.Field.NOT_REQUIRED)
                        .email(PreChatForm.Field.NOT_REQUIRED)
                        .phoneNumber(PreChatForm.Field.NOT_REQUIRED)
                        .department(PreChatForm.Field.NOT_REQUIRED)
                        .message(PreChatForm.Field.NOT_REQUIRED)
                        .build()
                )
            val fragment = ZopimChatFragment.newInstance(config)
            // Tagged with its own class name, which differs from the chat log tag that resumeChat
            // looks up.
            supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.chat_fragment_container,
                    fragment,
                    ZopimChatFragment::class.java.name
                )
                .commit()
            return
        }

        // Otherwise, resume the ongoing session.
        resumeChat()
    }

    // Uses add, not replace; the tag lookup stops a recreated activity from adding a second chat
    // log over one the fragment manager restored.
    private fun resumeChat() {
        val fm = supportFragmentManager
        // Reuse the existing chat log fragment if there is one.
        var fragment =
            fm.findFragmentByTag(ZopimChatLogFragment::class.java.name)

        // if not, instantiate a new instance
        if (fragment == null) {
            fragment = ZopimChatLogFragment()
            fm.beginTransaction()
                .add(
                    R.id.chat_fragment_container,
                    fragment,
                    ZopimChatLogFragment::class.java.name
                )
                .commit()
        }
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener {
            onBackPressed()
        }
    }


    override fun onChatLoaded(chat: Chat) {
    }

    override fun onChatInitialized() {

    }

    // The screen closes as soon as the chat session ends.
    override fun onChatEnded() {
        this.finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            android.R.id.home -> {
                // Finishes first, then hands the item to the default handling for the return
                // value.
                this.finish()
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }

    }
}
