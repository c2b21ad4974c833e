/*
 * Shows a dialog-style screen after an app is removed, naming the package from the launching
 * intent in bold HTML between string resources. onCreate cancels a notification, fills in the
 * message, and then attaches click handlers, each of which logs under "dialog_uninstall". Clean
 * opens HomeActivity at the junk-files function, carrying the package name and an uninstall flag.
 * Settings opens HomeActivity at the setting function, and cancel closes the screen. cleanCache
 * stands apart: it calls PackageManager's freeStorage through reflection.
 */
package com.torteren.dataod.screen.antivr

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentSender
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
import java.lang.reflect.InvocationTargetException

class ActScanAppUninstall : ActBase() {

    /**
     * Assigned in initData before initAction attaches handlers, so the clean click forwards the
     * same value the message shows.
     */
    private var pkgName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activiti_app_uninstall)
        NotificationUtil.getInstance()?.cancelNotificationClean(10009)
        initData()
        initAction()
    }

    private fun initData() {
        // No package lookup happens here, so the raw package name is shown; a missing extra
        // appears in the message as the text null through string concatenation.
        pkgName = intent.getStringExtra("package recerver data")
        Analytic.logNotifySpecial(
            this@ActScanAppUninstall, "dialog_uninstall",
            intent.getStringExtra(KEY_FROM_SCREEN) ?: "other", "show"
        )
        // For pkgName "com.example.x" this builds: first resource + " <b>com.example.x</b> " +
        // second resource + "<br>(" + app name + " " + third resource.
        val contentString: String = getStringRes(R.string.remove_app_unistall_first) + " <b>" + pkgName + "</b> " +
                getStringRes(R.string.remove_app_unistall_second) + "<br>" +
                "(" + getStringRes(R.string.app_name) + " " + getStringRes(R.string.remove_app_unistall)

        // The two-argument fromHtml exists only from API 24, so older devices fall back to the
        // deprecated single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView?>(R.id.appUninstall_tv_content)?.apply {
                text = Html.fromHtml(contentString, Html.FROM_HTML_MODE_COMPACT)
            }
        } else {
            findViewById<TextView?>(R.id.appUninstall_tv_content)?.apply {
                text = Html.fromHtml(contentString)
            }
        }
    }

    @SuppressLint("WrongConstant")
    fun initAction() {
        findViewById<TextView?>(R.id.appUninstall_tv_cancel)?.setOnClickListener {
            // Both cancel and clean log source "uninstall"; only the last argument, "cancel" or
            // "click", tells them apart.
            Analytic.logNotifySpecial(this@ActScanAppUninstall, "dialog_uninstall", "uninstall", "cancel")
            finishAndRemoveFromRecent()
        }

        findViewById<TextView?>(R.id.appUninstall_tv_clean)?.setOnClickListener {
            Analytic.logNotifySpecial(this@ActScanAppUninstall,"dialog_uninstall","uninstall","click")
            val intent = Intent(this@ActScanAppUninstall, HomeActivity::class.java).apply {
                // NEW_TASK with CLEAR_TOP reuses a running HomeActivity and clears anything above
                // it, rather than adding another instance.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra(
                    "data open function",
                    Config.FUNCTION.JUNK_FILES.id
                )
                // Same key that initData reads, so HomeActivity receives the package name under
                // the name this screen was launched with.
                putExtra(
                    "package recerver data",
                    pkgName
                )
                putExtra("DATA_OPEN_UN_INSTALL",true)
            }
            startActivity(intent)
        }

        findViewById<ImageView?>(R.id.appUninstall_setting)?.setOnClickListener {
            Analytic.logNotifySpecial(this@ActScanAppUninstall,"dialog_uninstall","setting","click")
            val intent = Intent(this@ActScanAppUninstall, HomeActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra(
                    "data open function",
                    Config.FUNCTION.SETTING.id
                )
            }
            startActivity(intent)
        }
    }

    // Asks the system through the hidden freeStorage API to free cache space
    fun cleanCache(pkgName: String?) {
        val localPackageManager = packageManager
        try {
            // getMethod finds only a public method with exactly the parameters (String, long,
            // IntentSender) on the runtime PackageManager class. If that class has no such method,
            // NoSuchMethodException is caught, printed, and nothing else happens.
            val freeStorage = localPackageManager.javaClass.getMethod(
                "freeStorage",
                String::class.java,
                java.lang.Long.TYPE,
                IntentSender::class.java
            )
            // The long argument is boxed by invoke and null fills the IntentSender slot. An
            // exception thrown inside freeStorage arrives wrapped in InvocationTargetException and
            // is only printed, so callers get no signal of failure.
            freeStorage.invoke(localPackageManager, pkgName, 8589934592L, null)
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Same key value as the install screen, so a launcher can set the source extra identically
         * for either dialog.
         */
        const val KEY_FROM_SCREEN = "KEY_FROM_SCREEN"
    }
}
