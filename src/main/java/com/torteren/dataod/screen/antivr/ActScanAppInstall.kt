/*
 * Shows a dialog-style screen after an app has been installed, naming the app by the label looked
 * up from the package name in the launching intent. onCreate cancels a notification, attaches
 * click handlers, and then fills in the message. Each button first logs an analytics event under
 * "dialog_install". The clean and settings buttons reopen HomeActivity with a function id extra,
 * and the clean path also forwards the package name and an uninstall flag. Cancel closes the
 * screen.
 */
package com.torteren.dataod.screen.antivr

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import com.torteren.dataod.R
import com.torteren.dataod.screen.ActBase
import com.torteren.dataod.screen.main.HomeActivity
import com.torteren.dataod.service.NotificationUtil
import com.torteren.dataod.utils.Config
import com.evrelin.data.clean.tracking.Analytic
import com.evrelin.data.clean.utils.LoggerAds

class ActScanAppInstall : ActBase() {
    /**
     * Set in initData and read later by the clean click handler, so it stays null if the launching
     * intent lacked the extra.
     */
    private var pkgName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activiti_app_install)
        NotificationUtil.getInstance()?.cancelNotificationClean(10008)
        initView()
        initAction()
        try {
            initData()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun initData() {
        try {
            // The key matches the one the clean button writes, so the package name reaches
            // HomeActivity under the same key.
            pkgName = intent.getStringExtra("package recerver data")
            Analytic.logNotifySpecial(
                this@ActScanAppInstall,
                "dialog_install",
                intent.getStringExtra(KEY_FROM_SCREEN) ?: "other",
                "show"
            )
            // pkgName.toString() turns a null into the text "null", so a missing extra fails here
            // with NameNotFoundException. The catch below then logs it, and the message view keeps
            // its layout text.
            val applicationInfo = packageManager.getApplicationInfo(pkgName.toString(), 0)
            // The label, wrapped in a bold coloured font tag, fills the string resource's format
            // placeholder, so it is rendered as HTML rather than shown as literal tags.
            val contentString = String.format(
                getStringRes(R.string.text_scan_install_apk),
                "<font color='#FF623D'><b>" + applicationInfo.loadLabel(packageManager) + "</b></font >"
            )
            // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24, so
            // older devices use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                findViewById<TextView>(R.id.appInstall_tv_detekt)?.apply {
                    text = Html.fromHtml(contentString, Html.FROM_HTML_MODE_COMPACT)

                }
            } else {
                findViewById<TextView?>(R.id.appInstall_tv_detekt)?.apply {
                    text = Html.fromHtml(contentString)

                }
            }
        }catch (e: Exception){
            LoggerAds.e(e.stackTraceToString())
        }
    }

    @SuppressLint("WrongConstant")
    fun initAction() {
        findViewById<TextView?>(R.id.appInstall_tv_clean)?.setOnClickListener {
            Analytic.logNotifySpecial(this@ActScanAppInstall,"dialog_install","clean","click")
            val intent = Intent(this@ActScanAppInstall, HomeActivity::class.java).apply {
                // NEW_TASK with CLEAR_TOP brings an existing HomeActivity forward and drops
                // activities above it, instead of stacking another copy.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra(
                    "data open function",
                    Config.FUNCTION.JUNK_FILES.id
                )
                putExtra(
                    "package recerver data",
                    pkgName
                )
                putExtra("DATA_OPEN_UN_INSTALL",true)
            }
            startActivity(intent)
        }

        findViewById<TextView?>(R.id.appInstall_tv_cancel)?.setOnClickListener {
            Analytic.logNotifySpecial(this@ActScanAppInstall,"dialog_install","cancel","click")
            finishAndRemoveFromRecent()
        }

        findViewById<ImageView?>(R.id.appInstall__setting)?.setOnClickListener {
            Analytic.logNotifySpecial(this@ActScanAppInstall,"dialog_install","setting","click")
            val intent = Intent(this@ActScanAppInstall, HomeActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra(
                    "data open function",
                    Config.FUNCTION.SETTING.id
                )
            }
            startActivity(intent)
        }
    }

    private fun initView() {
    }

    companion object {
        /**
         * Intent extra key naming the screen that launched this one; its value becomes the
         * analytics source, and "other" is used when it is absent.
         */
        const val KEY_FROM_SCREEN = "KEY_FROM_SCREEN"
    }
}
