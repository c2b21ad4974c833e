package com.torteren.dataod.screen

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.evrelin.data.clean.MyAdsApp
import com.torteren.dataod.CleanOdApplication
import com.torteren.dataod.R
import com.torteren.dataod.dialog.AddShortcutDialog
import com.torteren.dataod.dialog.AskPermissionDialog
import com.torteren.dataod.lock.activities.main.ActMainLock
import com.torteren.dataod.screen.appManager.ActAppManager
import com.torteren.dataod.screen.gameboost.ActGameBoost
import com.torteren.dataod.screen.guildPermission.ActGuildPermission
import com.torteren.dataod.screen.junkfile.ActJunkFile
import com.torteren.dataod.screen.listAppSelect.ActListAppSelect
import com.torteren.dataod.screen.notDissturb.ActNotDisturb
import com.torteren.dataod.screen.notificationManager.ActNotificationManager
import com.torteren.dataod.screen.phoneboost.ActPhoneBoost
import com.torteren.dataod.screen.result.ActResult
import com.torteren.dataod.screen.setting.ActSetting
import com.torteren.dataod.screen.smartCharger.ActSmartCharger
import com.torteren.dataod.utils.Config
import com.torteren.dataod.utils.ContextUtils
import com.torteren.dataod.utils.PreferenceUtils
import com.torteren.dataod.utils.Utils
import com.torteren.dataod.window.DeepboostWindowmanager

/**
 * Base of the app's screens: applies the saved language, keeps the screen in the application's
 * list, lays the header under the status bar with a working back arrow, asks for permissions and
 * opens the functions and their result screen.
 */
open class ActBase : AppCompatActivity() {
    /** Checked when the user comes back from a permission request or a Settings page. */
    private var mPermissionCheck: (() -> Boolean)? = null
    /**
     * Set together with mPermissionCheck and cleared together with it.
     */
    private var mPermissionGranted: (() -> Unit)? = null

    override fun attachBaseContext(newBase: Context) {
        // With no saved language the system locale stays.
        val language = PreferenceUtils.getLanguage()
        super.attachBaseContext(if (language != null) ContextUtils.updateLocale(newBase, language) else newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds this screen to the application's list; onDestroy takes it out.
        CleanOdApplication.getInstance().doForCreate(this)
        // The content runs under the status bar; the header is padded by its height below.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after onCreate, when the layout exists; the status bar height is added to the
        // header's own top padding.
        initHeaderView()?.let { header ->
            header.setPadding(
                header.paddingLeft, header.paddingTop + Utils.getStatusBarHeight(),
                header.paddingRight, header.paddingBottom
            )
        }
        // The back arrow acts like the system back.
        getImBackToolbar()?.setOnClickListener { onBackPressed() }
    }

    override fun onResume() {
        super.onResume()
        MyAdsApp.getInstance().onResume(this)
        // After a permission dialog or Settings page, this runs the waiting action if the
        // permission is now granted.
        checkPermissionGranted()
    }

    override fun onPause() {
        // Told before super.onPause, the reverse of the order in onResume.
        MyAdsApp.getInstance().onPause(this)
        super.onPause()
    }

    override fun onDestroy() {
        // Taken out of the application's list before the activity is torn down.
        CleanOdApplication.getInstance().doForFinish(this)
        super.onDestroy()
    }

    /** The screen's header, padded for the status bar; null when the screen has none. */
    open fun initHeaderView(): View? = null

    /** The back arrow inside the header. */
    fun getImBackToolbar(): ImageView? = initHeaderView()?.findViewById(R.id.im_back_toolbar)

    fun getStringRes(@StringRes res: Int): String = getString(res)

    fun getColorRes(@ColorRes res: Int): Int = ContextCompat.getColor(this, res)

    fun TextView.setTextHtml(html: String) {
        text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(html)
        }
    }

    fun finishAndRemoveFromRecent() {
        // Also removes the task from the recent apps list.
        finishAndRemoveTask()
    }

    /** Called by the application when it clears its screens. */
    fun clear() {
        finish()
    }

    /** Asks the user to confirm leaving; on a finishing screen the action runs at once. */
    fun showConfirmBack(action: () -> Unit) {
        // The cancel button only closes the dialog.
        val dialog = AlertDialog.Builder(this).setMessage(getString(R.string.text_des_cancel_scan))
            .setNeutralButton(getString(R.string.cancel)) { _, _ -> }
            .setPositiveButton(getString(R.string.ok)) { _, _ -> action() }
        // On a finishing screen no dialog is shown and the action runs without asking.
        if (!isFinishing) {
            dialog.show()
        } else action()
    }

    /** Runs onGranted once the app may read and write the storage (all files on Android 11+). */
    fun askPermissionStorage(onGranted: () -> Unit) {
        if (!Utils.isMissingStoragePermission(this)) {
            onGranted()
            return
        }
        // The request is made only after the user accepts the explaining dialog.
        showAskPermission(Manifest.permission.READ_EXTERNAL_STORAGE) {
            // Registered before leaving the screen, so the result or onResume can run onGranted on
            // return.
            waitPermission({ !Utils.isMissingStoragePermission(this) }, onGranted)
            // Android 11 and later go to the all files access page instead of the runtime dialog,
            // with no guide over it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                openSettings(
                    Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:$packageName")),
                    null, 0L
                )
            } else {
                // Read and write are asked together; the answer comes to
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_STORAGE
                )
            }
        }
    }

    /**
     * Runs onGranted once the app has usage access. Otherwise the usage access page opens, with
     * the guide shown over it after delay ms.
     */
    fun askPermissionUsageSetting(onGranted: () -> Unit, delay: Long) {
        if (Utils.isGrantPermissionUsageSetting(this)) {
            onGranted()
            return
        }
        showAskPermission(Settings.ACTION_USAGE_ACCESS_SETTINGS) {
            waitPermission({ Utils.isGrantPermissionUsageSetting(this) }, onGranted)
            // The guide opens after delay ms, so the Settings page can come up first.
            openSettings(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), Settings.ACTION_USAGE_ACCESS_SETTINGS, delay)
        }
    }

    /** Runs onGranted once the app may draw over other apps. */
    fun checkDrawPermission(onGranted: () -> Unit) {
        if (Settings.canDrawOverlays(this)) {
            onGranted()
            return
        }
        showAskPermission(Settings.ACTION_MANAGE_OVERLAY_PERMISSION) {
            waitPermission({ Settings.canDrawOverlays(this) }, onGranted)
            openSettings(
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")),
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION, 0L
            )
        }
    }

    private fun showAskPermission(permissionName: String, onAccept: () -> Unit) {
        AskPermissionDialog.getInstance(permissionName, object : AskPermissionDialog.SuccessListener {
            override fun onSuccess() {
                onAccept()
            }
        }).show(supportFragmentManager, null)
    }

    private fun waitPermission(check: () -> Boolean, onGranted: () -> Unit) {
        // Only one waiting action is kept; a new request replaces the last one.
        mPermissionCheck = check
        mPermissionGranted = onGranted
    }

    /**
     * Opens a Settings page and, for the pages the guide knows, the guide over it. A page missing
     * on the device falls back to the app's details page.
     */
    private fun openSettings(intent: Intent, guide: String?, delay: Long) {
        try {
            startActivity(intent)
        } catch (e: Exception) {
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
        }
        if (guide != null) {
            // Posted to the main looper, so it runs after startActivity has returned.
            Handler(Looper.getMainLooper()).postDelayed({
                ActGuildPermission.openActivityGuildPermission(this, guide)
            }, delay)
        }
    }

    /** Runs the waiting action once its permission is granted; a refusal drops it. */
    private fun checkPermissionGranted() {
        val check = mPermissionCheck ?: return
        val action = mPermissionGranted
        // Cleared before the action runs, so a later resume does not run it again.
        mPermissionCheck = null
        mPermissionGranted = null
        if (check()) action?.invoke()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This result arrives before onResume, so the storage action runs here and onResume then
        // finds nothing waiting.
        if (requestCode == REQUEST_STORAGE) checkPermissionGranted()
    }

    /** Opens the result screen of a function, with an optional HTML description. */
    fun openScreenResult(function: Config.FUNCTION, description: String? = null) {
        val intent = Intent(this, ActResult::class.java)
        // The function's id is passed, not the enum itself.
        intent.putExtra("data open result screen", function.id)
        intent.putExtra(ActResult.KEY_STRING_RESULT, description)
        startActivity(intent)
    }

    /** Opens the screen of a function, after the permissions it needs. */
    fun openScreenFunction(function: Config.FUNCTION?) {
        when (function) {
            // Storage first, then usage access; each step waits for the one before.
            Config.FUNCTION.JUNK_FILES -> askPermissionStorage {
                askPermissionUsageSetting({ openJunkFile() }, 0L)
            }
            Config.FUNCTION.PHONE_BOOST, Config.FUNCTION.CPU_COOLER, Config.FUNCTION.POWER_SAVING -> askPermissionUsageSetting({
                // These three share one screen; the function id tells it which to run.
                startActivity(Intent(this, ActPhoneBoost::class.java).putExtra("data open function", function.id))
            }, 0L)
            // The overlay stops the recently used apps, which needs usage access too.
            Config.FUNCTION.DEEP_CLEAN -> checkDrawPermission {
                askPermissionUsageSetting({ DeepboostWindowmanager(this).show() }, 0L)
            }
            // The game boost stops the recently used apps, which needs usage access.
            Config.FUNCTION.GAME_BOOSTER, Config.FUNCTION.GAME_BOOSTER_MAIN -> askPermissionUsageSetting({
                startActivity(Intent(this, ActGameBoost::class.java))
            }, 0L)
            // The lock screen creates the pattern on first use; the lock needs usage access.
            Config.FUNCTION.APP_LOCK -> askPermissionUsageSetting({
                startActivity(Intent(this, ActMainLock::class.java))
            }, 0L)
            Config.FUNCTION.NOTIFICATION_MANAGER -> startActivity(Intent(this, ActNotificationManager::class.java))
            Config.FUNCTION.DO_NOT_DISTUB -> startActivity(Intent(this, ActNotDisturb::class.java))
            Config.FUNCTION.SMART_CHARGE -> startActivity(Intent(this, ActSmartCharger::class.java))
            Config.FUNCTION.APP_UNINSTALL -> startActivity(Intent(this, ActAppManager::class.java))
            Config.FUNCTION.CREATE_SHORTCUT -> AddShortcutDialog().show(supportFragmentManager, null)
            Config.FUNCTION.SETTING -> startActivity(Intent(this, ActSetting::class.java))
            // A null function opens nothing.
            null -> {}
        }
    }

    /**
     * Opens the junk files; when this screen was opened by the install/uninstall scan, its package
     * is handed on once, so ActJunkFile frees that app's leftovers.
     */
    private fun openJunkFile() {
        if (intent.getBooleanExtra("DATA_OPEN_UN_INSTALL", false)) {
            // A missing package name goes on as an empty string.
            val pkgName = intent.getStringExtra("package recerver data") ?: ""
            // Taken off this screen's intent, so opening junk files again from here opens the
            // plain screen.
            intent.removeExtra("DATA_OPEN_UN_INSTALL")
            ActJunkFile.startActivityWithData(this, true, pkgName)
        } else {
            startActivity(Intent(this, ActJunkFile::class.java))
        }
    }

    /** Opens the boost protected-apps list. */
    fun openIgnoreScreen() {
        startActivity(Intent(this, ActListAppSelect::class.java).putExtra(ActListAppSelect.KEY_TYPE_LIST, ActListAppSelect.TYPE_IGNORE))
    }

    /** Opens the antivirus whitelist. */
    fun openWhiteListVirusScreen() {
        startActivity(Intent(this, ActListAppSelect::class.java).putExtra(ActListAppSelect.KEY_TYPE_LIST, ActListAppSelect.TYPE_WHITE_LIST))
    }

    companion object {
        /**
         * The only request code handled in onRequestPermissionsResult.
         */
        private const val REQUEST_STORAGE = 1001
    }
}
