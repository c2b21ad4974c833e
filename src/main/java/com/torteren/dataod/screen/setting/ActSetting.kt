/*
 * A settings screen that mirrors stored preferences in its switches and labels and turns each tap
 * into preference writes, alarm scheduling through AlarmUtils, or a stop and restart of
 * ServiceManager. onCreate fills static text in initView, attaches click handlers in initAction,
 * then sets switch states in initData, and onResume refreshes the do-not-disturb range on every
 * return to the screen. Switches that need a permission are unchecked at once and checked only
 * inside the grant callback, so a refused permission leaves both switch and preference off. Each
 * reminder switch stores its alarm delay, and a stored 0 means off.
 */
package com.torteren.dataod.screen.setting

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat

import com.torteren.dataod.R
import com.torteren.dataod.screen.ActBase
import com.torteren.dataod.screen.notDissturb.ActNotDisturb
import com.torteren.dataod.service.ServiceManager
import com.torteren.dataod.utils.AlarmUtils
import com.torteren.dataod.utils.PreferenceUtils
import com.torteren.dataod.utils.Toolbox
import com.evrelin.data.clean.utils.LoggerAds

import java.util.Random

class ActSetting : ActBase(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // Handlers use setOnClickListener rather than a checked-change listener, so the isChecked
        // assignments in initData, run after initAction, do not fire them and do not reschedule
        // alarms.
        initView()
        initAction()
        initData()
    }

   private fun initView() {
       findViewById<View>(R.id.settingActivity_header)?.findViewById<ImageView>(R.id.im_back_toolbar)?.visibility = View.VISIBLE
       findViewById<View>(R.id.settingActivity_header)?.findViewById<TextView>(R.id.tv_toolbar)?.text = getString(R.string.setting)

       // The stored value is a day count: 0 for never, 1, 3 or 7, the same values
       // selectTimeJunkFile writes; any other value matches no branch and leaves the layout's own
       // text in place.
       when (PreferenceUtils.getTimeRemindJunkFile()) {
         0 -> {
             findViewById<View>(R.id.settingActivity_reminder)?.findViewById<TextView>(R.id.tv_time_junk_remind)?.text = getString(R.string.never_reminder)
         }
           1 -> {
               findViewById<View>(R.id.settingActivity_reminder)?.findViewById<TextView>(R.id.tv_time_junk_remind)?.text = getString(R.string.every_day)
           }
           3 -> {
               findViewById<View>(R.id.settingActivity_reminder)?.findViewById<TextView>(R.id.tv_time_junk_remind)?.text = getString(R.string.every_3days)
           }
           7 ->{
               findViewById<View>(R.id.settingActivity_reminder)?.findViewById<TextView>(R.id.tv_time_junk_remind)?.text = getString(R.string.every_7days)
           }
       }
    }

    /**
     * Returns the same header container whose back icon and title initView sets.
     */
    override fun initHeaderView(): View? {
        return findViewById(R.id.settingActivity_header)
    }

    fun initData() {
        findViewById<View>(R.id.settingActivity_reminder)?.findViewById<SwitchCompat>(R.id.sw_uninstall_scan)?.isChecked = (PreferenceUtils.isScanUninstallApk())
        findViewById<View>(R.id.settingActivity_reminder)?.findViewById<SwitchCompat>(R.id.sw_install_scan)?.isChecked = (PreferenceUtils.isScanInstallApk())
        findViewById<View>(R.id.settingActivity_notification)?.findViewById<SwitchCompat>(R.id.sw_protection_real_time)?.isChecked = PreferenceUtils.isProtectionRealTime()
        findViewById<View>(R.id.settingActivity_phone_boost)?.findViewById<SwitchCompat>(R.id.sw_notificaiton_toggle)?.isChecked = PreferenceUtils.isShowHideNotificationManager()
        // An alarm switch reads as on whenever its stored delay is nonzero; the off branches in
        // initAction write 0 so these three lines show them off on the next visit.
        findViewById<View>(R.id.settingActivity_reminder)?.findViewById<SwitchCompat>(R.id.sw_phone_boost)?.isChecked = PreferenceUtils.getTimeAlarmPhoneBoost() != 0L
        findViewById<View>(R.id.settingActivity_reminder)?.findViewById<SwitchCompat>(R.id.sw_cpu_cooler)?.isChecked = PreferenceUtils.getTimeAlarmCpuCooler() != 0L
        findViewById<View>(R.id.settingActivity_reminder)?.findViewById<SwitchCompat>(R.id.sw_battery_save)?.isChecked = PreferenceUtils.getTimeAlarmBatterySave() != 0L
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs when returning from ActNotDisturb, opened from the handler near the
        // end of initAction, so the range shown here is reread each time rather than set once in
        // onCreate.
        val dndStart = PreferenceUtils.getDNDStart()
        val dndEnd = PreferenceUtils.getDNDEnd()
        findViewById<View>(R.id.settingActivity_phone_boost)?.findViewById<TextView>(R.id.tv_time_dnd)?.text =  (Toolbox.formatHour(dndStart) + " - " + Toolbox.formatHour(dndEnd))
    }


    fun initAction() {
        findViewById<View>(R.id.settingActivity_phone_boost)?.findViewById<LinearLayout>(R.id.ll_create_shortcut)?.setOnClickListener {
            Toolbox.createCleanPhoneShortcut(this)
        }
        findViewById<View>(R.id.settingActivity_phone_boost)?.findViewById<LinearLayout>(R.id.ll_app_protected)?.setOnClickListener {
            openIgnoreScreen()
        }
        findViewById<View>(R.id.settingActivity_notification)?.findViewById<LinearLayout>(R.id.ll_ignore_list)?.setOnClickListener {
            openWhiteListVirusScreen()
        }
        // By the time this runs the switch has already flipped, so the handler decides from the
        // stored preference, not the switch; turning off needs only the write, since the tap has
        // already unchecked it.
        findViewById<View>(R.id.settingActivity_reminder)?.findViewById<SwitchCompat>(R.id.sw_uninstall_scan)?.setOnClickListener {
            if (PreferenceUtils.isScanUninstallApk()) {
                PreferenceUtils.setScanUninstallApk(false)
            } else {
                // Undo the tap's check until askPermissionStorage runs its callback, which sets
                // both the preference and the switch; without a grant both stay off.
                findViewById<View>(R.id.settingActivity_reminder)?.findViewById<SwitchCompat>(R.id.sw_uninstall_scan)?.isChecked = false
                try {
                    askPermissionStorage {
                        PreferenceUtils.setScanUninstallApk(true)
                        findViewById<View>(R.id.settingActivity_reminder)?.findViewById<SwitchCompat>(R.id.sw_uninstall_scan)?.isChecked = true
                    }
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
            }
        }

        // Same pattern as the uninstall-scan switch: uncheck first, then check and store true only
        // from the storage permission callback.
        findViewById<View>(R.id.settingActivity_reminder)?.findViewById<SwitchCompat>(R.id.sw_install_scan)?.setOnClickListener {
            if (PreferenceUtils.isScanInstallApk()) {
                PreferenceUtils.setScanInstallApk(false)
            } else {
                findViewById<View>(R.id.settingActivity_reminder)?.findViewById<SwitchCompat>(R.id.sw_install_scan)?.isChecked  = false
                try {
                    askPermissionStorage {
                        PreferenceUtils.setScanInstallApk(true)
                        findViewById<View>(R.id.settingActivity_reminder)?.findViewById<SwitchCompat>(R.id.sw_install_scan)?.isChecked = true
                    }
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
            }
        }
        // Both callbacks must run, overlay first and storage inside it, before the switch is
        // checked and the preference set; any exception is dropped, leaving the switch unchecked.
        findViewById<View>(R.id.settingActivity_notification)?.findViewById<SwitchCompat>(R.id.sw_protection_real_time)?.setOnClickListener {
            if (PreferenceUtils.isProtectionRealTime()) {
                PreferenceUtils.setProtectionRealTime(false)
            } else {
                findViewById<View>(R.id.settingActivity_notification)?.findViewById<SwitchCompat>(R.id.sw_protection_real_time)?.isChecked  = false
                try {
                    // Real-time protection needs the overlay permission first, then storage access
                    checkDrawPermission {
                        askPermissionStorage {
                            findViewById<View>(R.id.settingActivity_notification)?.findViewById<SwitchCompat>(R.id.sw_protection_real_time)?.isChecked = true
                            PreferenceUtils.setProtectionRealTime(true)
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
        }

        findViewById<View>(R.id.settingActivity_phone_boost)?.findViewById<SwitchCompat>(R.id.sw_notificaiton_toggle)?.setOnClickListener {
            // Turning the notification off asks for confirmation; the tap has already unchecked
            // the switch, so the Cancel button and the cancel listener each put the check back.
            if (PreferenceUtils.isShowHideNotificationManager()) {
                val builder = AlertDialog.Builder(this).setTitle(getString(R.string.note)).setMessage(getString(R.string.note_turn_off_notifi , getString(R.string.app_name))).
                    setNegativeButton(getString(R.string.turn_off))
                    { _, _ ->
                        ServiceManager.getInstance()?.deleteViewNotifi()
                        // The negative "turn off" button is the one that removes the notification
                        // view and stores false.
                        PreferenceUtils.setShowHideNotificationManager(false)
                    }.setPositiveButton(getString(R.string.cancel))
                    { dialog, _ ->
                        dialog.dismiss()
                        findViewById<View>(R.id.settingActivity_phone_boost)?.findViewById<SwitchCompat>(R.id.sw_notificaiton_toggle)?.isChecked  = true
                    }.setOnCancelListener {
                        // Back or an outside tap leaves the notification on, like Cancel.
                        findViewById<View>(R.id.settingActivity_phone_boost)?.findViewById<SwitchCompat>(R.id.sw_notificaiton_toggle)?.isChecked  = true
                    }
                // Skipping show() while the activity is finishing avoids attaching a dialog to a
                // window that is going away.
                if (!isFinishing) builder.show()
            } else {
                try {
                    // Clears the running instance's restart flag and calls its onDestroy directly
                    // before a fresh start is requested with an Intent.
                    ServiceManager.getInstance()?.setRestartService(false)
                    ServiceManager.getInstance()?.onDestroy()
                    val svc = Intent(this, ServiceManager::class.java)
                    // From Android O a service started from here must go through
                    // startForegroundService, and the service then has to call startForeground
                    // within the system's time limit.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(this, svc)
                    } else startService(
                        Intent(
                            this,
                            ServiceManager::class.java
                        )
                    )
                    // The preference becomes true only if the start call returns without throwing;
                    // on an exception it is only logged.
                    PreferenceUtils.setShowHideNotificationManager(true)
                } catch (e: Exception) {
                    LoggerAds.e(e.stackTraceToString())
                    LoggerAds.e("start service error")
                }
            }
        }
        findViewById<View>(R.id.settingActivity_reminder)?.findViewById<SwitchCompat>(R.id.sw_phone_boost)?.setOnClickListener {
            // Unlike the permission switches, these reminder handlers read the switch's new state
            // after the tap and act on it directly.
            val check = findViewById<View>(R.id.settingActivity_reminder)?.findViewById<SwitchCompat>(R.id.sw_phone_boost)?.isChecked == true
            if (check) {
                // This is a delay in milliseconds of 1 to 30 whole minutes, never the 0L that
                // initData reads as off. For example, nextInt returning 29 gives 30 * 60 * 1000 =
                // 1,800,000.
                val delay = ((Random().nextInt(30) + 1) * 60 * 1000).toLong()
                PreferenceUtils.setTimeAlarmPhoneBoost(delay)
                // The tag string links this call to the cancel in the off branch; both must use
                // the same text for the cancel to find this alarm.
                AlarmUtils.setAlarm(this, "alarm phone boost", delay)
            } else {
                // Storing 0 is what initData reads as off, and the cancel uses the same tag as
                // setAlarm above.
                PreferenceUtils.setTimeAlarmPhoneBoost( 0)
                AlarmUtils.cancel(this, "alarm phone boost")
            }
        }

        findViewById<View>(R.id.settingActivity_reminder)?.findViewById<SwitchCompat>(R.id.sw_cpu_cooler)?.setOnClickListener {
            val check = findViewById<View>(R.id.settingActivity_reminder)?.findViewById<SwitchCompat>(R.id.sw_cpu_cooler)?.isChecked == true
            if (check) {
                // This uses the same 1 to 30 minute range in milliseconds as the phone boost
                // alarm.
                val delay = ((Random().nextInt(30) + 1) * 60* 1000).toLong()
                // Storing the delay keeps initData's nonzero check in step with the alarm set on
                // the next line.
                PreferenceUtils.setTimeAlarmCpuCooler(delay)
                AlarmUtils.setAlarm(this, "alarm cpu cooler",  delay)
            } else {
                PreferenceUtils.setTimeAlarmCpuCooler(0)
                AlarmUtils.cancel(this, "alarm cpu cooler")
            }
        }

        findViewById<View>(R.id.settingActivity_reminder)?.findViewById<SwitchCompat>(R.id.sw_battery_save)?.setOnClickListener {
            val check = findViewById<View>(R.id.settingActivity_reminder)?.findViewById<SwitchCompat>(R.id.sw_battery_save)?.isChecked == true
            if (check) {
                // This uses the same 1 to 30 minute range in milliseconds as the phone boost
                // alarm.
                val delay =  ((Random().nextInt(30) + 1) * 60* 1000).toLong()
                // Same store-then-schedule order as the other two reminders, with its own tag so
                // each alarm is cancelled on its own.
                PreferenceUtils.setTimeAlarmBatterySave(delay)
                AlarmUtils.setAlarm(this, "alarm battery save", delay)
            } else {
                PreferenceUtils.setTimeAlarmBatterySave(0)
                AlarmUtils.cancel(this, "alarm battery save")
            }
        }
        findViewById<View>(R.id.settingActivity_reminder)?.findViewById<LinearLayout>(R.id.ll_junk_reminder)?.setOnClickListener {
            selectTimeJunkFile()
        }

        findViewById<View>(R.id.settingActivity_phone_boost)?.findViewById<LinearLayout>(R.id.ll_dissturb)?.setOnClickListener {
            startActivity(Intent(this, ActNotDisturb::class.java))
        }
    }

    fun selectTimeJunkFile() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.junk_reminder_frequency))
        val arrayAdapter = ArrayAdapter<String>(
            this,
            android.R.layout.simple_list_item_1
        )
        // Item order fixes the index mapping below: position 0 is every day, 1 every 3 days, 2
        // every 7 days, 3 never.
        arrayAdapter.add(getString(R.string.every_day))
        arrayAdapter.add(getString(R.string.every_3days))
        arrayAdapter.add(getString(R.string.every_7days))
        arrayAdapter.add(getString(R.string.never_reminder))
        builder.setAdapter(arrayAdapter) { _, which ->

            val label = arrayAdapter.getItem(which)
            // The label comes from the adapter item that was tapped, so it shows the same strings
            // initView picks from the stored value.
            findViewById<View>(R.id.settingActivity_reminder)?.findViewById<TextView>(R.id.tv_time_junk_remind)?.text = label

            // Index to day count: for example tapping "every 3 days" gives which = 1, which stores
            // 3; "never" at index 3 stores 0.
            when (which) {
                0 -> PreferenceUtils.setTimeRemindJunkFile( 1)
                1 -> PreferenceUtils.setTimeRemindJunkFile( 3)
                2 -> PreferenceUtils.setTimeRemindJunkFile(7)
                3 -> PreferenceUtils.setTimeRemindJunkFile(0)
            }
            // The value is read back from preferences after the write, so any nonzero count
            // schedules the junk-file alarm and 0 cancels it under the same tag.
            if (PreferenceUtils.getTimeRemindJunkFile() != 0) {
                AlarmUtils.setAlarm(this, "alarm junk file",
                    Toolbox.getTimeAlarmJunkFile( true)
                )
            } else {
                AlarmUtils.cancel(this, "alarm junk file")
            }
        }
        // The same isFinishing guard as the notification dialog.
        if (!isFinishing) builder.show()
    }


}
