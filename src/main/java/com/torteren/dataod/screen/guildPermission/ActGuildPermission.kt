/*
 * Shows a guide screen that tells the user which system setting to grant this app, chosen by a
 * Settings action string passed in the launching intent. openActivityGuildPermission stores that
 * string under the PERMISSION_NAME extra, onCreate wires the close controls, and initView reads
 * the extra back to fill in the guide text.
 */
package com.torteren.dataod.screen.guildPermission

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torteren.dataod.R
import com.torteren.dataod.screen.ActBase

class ActGuildPermission : ActBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide_setting)
        // Both the close icon and the padding layout around the content dismiss the screen. The ?.
        // call skips the wiring if the layout lacks either view.
        findViewById<ImageView>(R.id.ic_close)?.setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.layout_padding)?.setOnClickListener { finish() }
        initView()
    }

    private fun initView() {
        // If the extra is null, or holds an action that no branch below matches, the guide text
        // stays as the layout defines it.
        val permission = intent.getStringExtra(PERMISSION_NAME)
        if (permission != null) {
            when (permission) {
                Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS -> {
                    // Each branch formats find_and_grant with the app name as its first argument
                    // and a permission label as its second. Only the label resource changes from
                    // one action to the next.
                    findViewById<TextView>(R.id.guideline_tv_content)?.text = getString(R.string.find_and_grant, getString(R.string.app_name), getString(R.string.listener_notification_per))
                }
                Settings.ACTION_USAGE_ACCESS_SETTINGS -> {
                    findViewById<TextView>(R.id.guideline_tv_content)?.text = getString(R.string.find_and_grant, getString(R.string.app_name), getString(R.string.usage_access_permission))
                }

                Settings.ACTION_ACCESSIBILITY_SETTINGS -> {
                    findViewById<TextView>(R.id.guideline_tv_content)?.text = getString(R.string.find_and_grant, getString(R.string.app_name), getString(R.string.accessibility_permission))
                }

                Settings.ACTION_MANAGE_OVERLAY_PERMISSION -> {
                    findViewById<TextView>(R.id.guideline_tv_content)?.text = getString(R.string.find_and_grant, getString(R.string.app_name), getString(R.string.floatint_windown_per))
                }

                Settings.ACTION_MANAGE_WRITE_SETTINGS -> {
                    findViewById<TextView>(R.id.guideline_tv_content)?.text = getString(R.string.find_and_grant, getString(R.string.app_name), getString(R.string.write_setting_per))
                }
            }
        }
    }

    companion object {
        private const val PERMISSION_NAME = "permission name"

        @JvmStatic
        fun openActivityGuildPermission(context: Context, permissionName: String?) {
            context.startActivity(Intent(context,ActGuildPermission::class.java).also {
                it.putExtra(PERMISSION_NAME, permissionName)
            })
        }
    }
}
