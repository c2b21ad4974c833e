/*
 * Holds stateless helpers used across the app: launcher shortcuts built from an activity type,
 * runtime locale switching, starting services and promoting one to the foreground through a
 * one-shot binding, permission checks, status bar height, and byte-size formatting. The object
 * keeps no fields; the shared state it touches is the process-wide default locale, changed by
 * setSystemLocale, and a preference flag read while binding. convertStorageSize and formatStorage
 * are meant to be chained: the first picks a unit and a scaled value, and the second renders that
 * value with a precision tied to the unit. Every permission check returns false for a null
 * context.
 */
package com.torteren.dataod.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.pm.ShortcutManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.torteren.dataod.CleanOdApplication
import com.torteren.dataod.R
import com.torteren.dataod.model.ActivityType
import com.torteren.dataod.model.ShortcutDto
import com.torteren.dataod.screen.gameboost.ActGameBoost
import com.torteren.dataod.screen.junkfile.ActJunkFile
import com.torteren.dataod.screen.main.HomeActivity
import com.torteren.dataod.service.ServiceManager
import com.evrelin.data.clean.utils.LoggerAds
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object Utils {
    /**
     * Yields an empty string instead of throwing when the context is null.
     */
    fun getStringRes(context: Context?, res: Int): String {
        return context?.resources?.getString(res, Locale.getDefault()) ?: ""
    }

    /**
     * Adds a home-screen shortcut that opens the activity mapped from the DTO's type. It uses the
     * legacy launcher broadcast below Android O and a pin request on O and above.
     */
    fun createShortcut(mContext: Context, shortcutDto: ShortcutDto) {
        val activityClass = mapActivity(shortcutDto.activityType)

        // Before O, the install broadcast is the only route. Whether a shortcut appears depends on
        // the launcher handling it, and no result comes back.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val shortcutIntent = Intent(mContext, activityClass)
            val addIntent = Intent()
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutDto.shortcutName)

            val iconResource = Intent.ShortcutIconResource.fromContext(
                mContext, shortcutDto.shortcutIconRes
            )
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource)

            addIntent.action = "com.android.launcher.action.INSTALL_SHORTCUT"
            mContext.sendBroadcast(addIntent)

        } else {
            val shortcutManager = mContext.getSystemService(ShortcutManager::class.java)
            // When pinning is unsupported, no request is made, but the toast below is still shown
            // on this branch.
            if (shortcutManager?.isRequestPinShortcutSupported == true) {
                val shortcutIntent = Intent(mContext, activityClass).apply {
                    action = Intent.ACTION_MAIN
                    putExtra("duplicate", false)
                }

                // The shortcut id is the target activity's class name, so repeated requests for
                // the same activity reuse one id rather than making new shortcuts.
                val shortcut = ShortcutInfoCompat.Builder(mContext, activityClass.name)
                    .setIcon(IconCompat.createWithResource(mContext, shortcutDto.shortcutIconRes))
                    .setIntent(shortcutIntent)
                    .setShortLabel(shortcutDto.shortcutName)
                    .build()

                // This only asks the launcher, which normally shows its own confirmation. The null
                // callback means the app is not told whether the user accepted.
                ShortcutManagerCompat.requestPinShortcut(mContext, shortcut, null)
            }
            Toast.makeText(
                mContext,
                mContext.getString(
                    R.string.notification_created_shortcut,
                    shortcutDto.shortcutName
                ),
                Toast.LENGTH_SHORT
            ).show()

        }

    }

    /**
     * Any ActivityType other than the two listed opens the home screen.
     */
    fun mapActivity(activityType: ActivityType): Class<*> {
        return when (activityType) {
            ActivityType.GAME_BOOST -> ActGameBoost::class.java
            ActivityType.CLEAN_PHONE -> ActJunkFile::class.java
            else -> HomeActivity::class.java
        }
    }

    /**
     * Switches the app to the given language code. Callers must use the returned Context, because
     * on N and above the new configuration lives only in that context, while older versions rely
     * on the in-place resource update.
     */
    fun setSystemLocale(lang: String, context: Context): Context {
        val locale = Locale(lang)
        val resources: Resources = context.getResources()
        val configuration = Configuration()
        setSystemLocale(locale, configuration)
        // This updates the passed context's own resources in place on every version, before any
        // new context is made.
        applyLocaleChangeLegacy(resources, configuration)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return applyLocaleChange(context, configuration) ?: context
        }
        return context
    }

    /**
     * Locale.setDefault changes the default for the whole process, not only for this context.
     */
    private fun setSystemLocale(locale: Locale?, configuration: Configuration) {
        Locale.setDefault(locale)
        configuration.setLocale(locale)
    }

    private fun applyLocaleChange(context: Context?, configuration: Configuration): Context? {
        return context?.createConfigurationContext(configuration)
    }

    private fun applyLocaleChangeLegacy(
        resources: Resources,
        configuration: Configuration
    ) {
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /**
     * On O and above this uses startForegroundService, so the started service must call
     * startForeground soon after, or the system stops it.
     */
    fun startService(context: Context?, serviceClass: Class<*>) {
        try {
            context?.apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    ContextCompat.startForegroundService(
                        this,
                        Intent(this, serviceClass)
                    )
                else startService(
                    Intent(this, serviceClass)
                )
            }
        } catch (e: java.lang.Exception) {
            // Any failure, such as a background-start restriction, is logged and swallowed, so
            // callers get no signal that the service did not start.
            LoggerAds.e(e.stackTraceToString())
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    fun isGrantPermissionWriteSetting(context: Context?): Boolean {
        context ?: return false
        // Below M, WRITE_SETTINGS is granted at install time, so the check always passes there.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.System.canWrite(context)
        } else {
            true
        }
    }

    /**
     * Reports whether usage-stats access is allowed for this app's uid. Any exception counts as
     * not granted.
     */
    fun isGrantPermissionUsageSetting(context: Context?): Boolean {
        context ?: return false
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The type check turns an unexpected service object into null, and a null manager
                // then yields a null mode, which falls to the else branch as false.
                val appOpsManager =
                    if (context.getSystemService(Context.APP_OPS_SERVICE) is AppOpsManager) {
                        context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                    } else {
                        null
                    }
                val allowed =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        appOpsManager?.unsafeCheckOpNoThrow(
                            AppOpsManager.OPSTR_GET_USAGE_STATS,
                            Process.myUid(), context.packageName
                        )
                    } else {
                        appOpsManager?.checkOpNoThrow(
                            AppOpsManager.OPSTR_GET_USAGE_STATS,
                            Process.myUid(),
                            context.packageName
                        )
                    }
                return when (allowed) {
                    // MODE_DEFAULT means the user never set the op, so the answer falls back to
                    // whether the manifest permission itself is granted.
                    AppOpsManager.MODE_DEFAULT -> context.checkCallingOrSelfPermission(
                        Manifest.permission.PACKAGE_USAGE_STATS
                    ) == PackageManager.PERMISSION_GRANTED

                    AppOpsManager.MODE_ALLOWED -> true

                    AppOpsManager.MODE_ERRORED, AppOpsManager.MODE_IGNORED -> false
                    else -> false
                }
            }
            // Below Lollipop there is no app-op to check, so access is assumed.
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Reads the secure setting listing enabled notification listeners. It returns true if any
     * listener component belongs to this package, not a specific class.
     */
    fun isGrantNotificationListenerEnabled(context: Context?): Boolean {
        context ?: return false
        try {
            val pkgName = context.applicationContext.packageName
            val flat =
                Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners")
            // A missing or blank setting means no listener is enabled for anyone.
            if (flat == null || flat.isBlank()) return false
            val names = flat.split(":").toTypedArray()
            for (name in names) {
                // Entries that cannot be parsed come back as null and are skipped. The match
                // compares only the package name.
                val cn = ComponentName.unflattenFromString(name)
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.packageName)) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Looks up the platform's status bar dimension by name through the application context. If the
     * resource is not found, the identifier is 0 and the height reported is 0.
     */
    fun getStatusBarHeight(): Int {
        val resourceId: Int = CleanOdApplication.context().resources
            .getIdentifier("status_bar_height", "dimen", "android")
        val result: Int = if (resourceId > 0) {
            CleanOdApplication.context().resources
                .getDimensionPixelSize(resourceId)
        } else {
            0
        }
        return result
    }

    fun isMissingStoragePermission(context: Context?): Boolean {
        context ?: return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val readStorage =
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            // The result is true when some storage access is missing, not when it is granted.
            // Above Q, all-files access (isExternalStorageManager) takes the place of both checks,
            // since READ_EXTERNAL_STORAGE is never granted from Android 13 on. Below Lollipop it
            // returns false.
            val writeStorage = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                !Environment.isExternalStorageManager()
            } else {
                readStorage || ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            }
            return writeStorage
        } else return false
    }

    /**
     * Scales a byte count by powers of 1024 into the largest unit it reaches. For example, 1572864
     * bytes gives (1.5, "MB"), and 1536 gives (1.5, "KB").
     */
    fun convertStorageSize(data: Long): Pair<Double, String> {
        val memoryValue: Pair<Double, String>
        val doubleSize = data.toDouble()
        // 1073741824 is 1024 cubed, so 3221225472 bytes becomes (3.0, "GB").
        if (doubleSize >= 1073741824) {
            val resultValue = doubleSize / 1073741824
            memoryValue = Pair(resultValue, "GB")
        } else if (doubleSize >= 1048576) {
            val resultValue = doubleSize / 1048576
            memoryValue = if (resultValue > 1024) {
                Pair(resultValue, "GB")
            } else {
                Pair(resultValue, "MB")
            }
        } else if (doubleSize >= 1024) {
            val resultValue = doubleSize / 1024
            memoryValue = if (resultValue > 1024) {
                Pair(resultValue, "MB")
            } else {
                Pair(resultValue, "KB")
            }
        } else {
            memoryValue = if (doubleSize > 1024) {
                val resultValue = doubleSize / 1024
                Pair(resultValue, "KB")
            } else {
                // Counts under 1024, including 0 and negatives, stay as raw bytes, for example
                // (0.0, "B").
                Pair(doubleSize, "B")
            }
        }

        return memoryValue
    }

    /**
     * Renders the scaled value with a precision fixed by the unit. English symbols keep the
     * decimal separator a dot in every locale. For example, (1.5, "MB") becomes "1.50" and (1.5,
     * "KB") becomes "1.5".
     */
    fun formatStorage(storageSize: Pair<Double, String>): String {
        val formatStorage = when (storageSize.second) {
            in listOf("GB", "G", "MB", "M") -> {
                DecimalFormat(
                    "0.00",
                    DecimalFormatSymbols(Locale.ENGLISH)
                ).format(storageSize.first)
            }

            in listOf("KB", "K") -> {
                DecimalFormat(
                    "0.0",
                    DecimalFormatSymbols(Locale.ENGLISH)
                ).format(storageSize.first)
            }

            else -> {
                // Bytes and unknown units are rounded to a whole number, so (512.0, "B") becomes
                // "512".
                DecimalFormat(
                    "0",
                    DecimalFormatSymbols(Locale.ENGLISH)
                ).format(storageSize.first)
            }
        }
        return formatStorage
    }

    /**
     * Binds to the service only long enough to promote it to the foreground, then unbinds. If
     * binding throws, it falls back to a plain foreground start.
     */
    fun startBindServiceManager(context: Context, intent: Intent) {
        val serviceConnection: ServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, iBinder: IBinder) {
                try {
                    // The safe cast means a binder of another type makes every service call below
                    // a no-op, though startForegroundService still runs.
                    val binder = iBinder as? ServiceManager.LocalBinder
                    val binderService = binder?.getService()
                    binderService?.createNotificationChannel(context)
                    // The service is started before startForeground is called on it, so it is both
                    // started and in the foreground before the binding is dropped.
                    context.startForegroundService(intent)
                    binderService?.startForeground(
                        ServiceManager.NOTIFICATION_ID,
                        ServiceManager().getNotification(context)
                    )
                    // When the preference says the notification should be hidden, the service's
                    // custom notification view is removed right after promotion.
                    if (!PreferenceUtils.isShowHideNotificationManager && binderService != null) {
                        binderService.deleteViewNotifi()
                    }
                    // Unbinding does not stop the service here, because it was also started and
                    // stays alive until stopped.
                    context.unbindService(this)
                } catch (e: Exception) {
                    LoggerAds.crash("onServiceConnected, $e")
                    // The connection is one-shot even when the promotion fails.
                    context.unbindService(this)
                }
            }

            // These callbacks only log. No rebinding or retry is attempted.
            override fun onBindingDied(name: ComponentName) {
                LoggerAds.d("Binding has dead.")
            }

            override fun onNullBinding(name: ComponentName) {
                LoggerAds.d("Bind was null.")
            }

            override fun onServiceDisconnected(name: ComponentName) {
                LoggerAds.d("Service is disconnected..")
            }
        }

        try {
            context.bindService(
                intent,
                serviceConnection,
                Context.BIND_AUTO_CREATE
            )
        } catch (e: RuntimeException) {
            // If binding fails, the service is still started in the foreground directly. It must
            // then call startForeground on its own.
            ContextCompat.startForegroundService(context, intent)
            LoggerAds.e("ServiceConnection${e.stackTraceToString()}")
        }
    }

}
