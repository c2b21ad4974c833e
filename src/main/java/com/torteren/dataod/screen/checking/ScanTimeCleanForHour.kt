/*
 * Activity that records when it was shown, adds up four junk scans and writes three summary lines:
 * total junk size, a RAM percentage and an app count. Each tappable area opens HomeActivity and
 * finishes, and the close icon finishes and leaves recents. Every click first runs check3d, which
 * stores the "don't remind" choice from the checkbox. scanJob holds the one coroutine that fills
 * the views, so onDestroy can cancel it. mTotalJunk must hold all four sizes before the junk title
 * is formatted.
 */
package com.torteren.dataod.screen.checking

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.torteren.dataod.R
import com.torteren.dataod.screen.ActBase
import com.torteren.dataod.screen.main.HomeActivity
import com.torteren.dataod.utils.Config
import com.torteren.dataod.utils.PreferenceUtils
import com.torteren.dataod.utils.Toolbox
import com.evrelin.data.clean.tracking.Analytic
import com.evrelin.data.clean.utils.LoggerAds

import java.util.Locale

import com.torteren.dataod.data.ListBoostTask
import com.torteren.dataod.data.UtilsGetTotalRam
import com.torteren.dataod.screen.junkfile.ScanCache
import com.torteren.dataod.screen.junkfile.ScanDownloadFiles
import com.torteren.dataod.screen.junkfile.ScanLargeFiles
import com.torteren.dataod.screen.junkfile.ScanOldApkFile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

class ScanTimeCleanForHour : ActBase(){
    companion object {
        /**
         * Both extras are read only to build the analytics label in initData; a missing extra is
         * logged as "other".
         */
        const val KEY_FROM_SCREEN = "KEY_FROM_SCREEN"
        const val KEY_ACTION = "KEY_ACTION"
    }
    /**
     * Set once in initData and cancelled in onDestroy; cancelling it also cancels the async
     * children started inside it.
     */
    private var scanJob : Job? = null

    /**
     * Starts at 0 and grows by each scan's returned size. A scan that throws adds nothing, so if
     * all four fail the title shows the formatted size of 0.
     */
    private var mTotalJunk = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_time_clean_hour)
        initView()
        initAction()
        LoggerAds.d("ScanTimeCleanForHour jdoe start atv")
        try {
            initData()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        scanJob?.cancel()
        super.onDestroy()
    }

    private fun initView() {
        // No views are set up here; it only saves the current time under the show-time preference
        // key.
        PreferenceUtils.putLong("KEY_LAST_TIME_CLEAN_APP_SHOW_TIME_FOR_HOUR", System.currentTimeMillis())
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        try {
            val fromScreen = intent.getStringExtra(ScanTimeCleanForHour.KEY_FROM_SCREEN) ?: "other"
            val action = intent.getStringExtra(ScanTimeCleanForHour.KEY_ACTION) ?: "other"

            Analytic.logNotifySpecial(this, "dialog_ScanTimeCleanForHour", "from:$fromScreen - action:$action", "show")

            // The four scans run one after another. Each one suspends until its size has been
            // added, so the junk title shows the sum of all four. Because the coroutine runs on
            // Main, mTotalJunk is only changed on the main thread. The supervisorScope keeps a
            // failed reading from cancelling the rest.
            scanJob = GlobalScope.launch(Dispatchers.Main) { supervisorScope {
                getOldApk()
                scanDownloadFile()
                scanCacheFile()
                scanLargeFile()

                try {
                    // Runs only after all four scan calls have returned, because each one suspends
                    // until its await finishes.
                    val total = Toolbox.formatDataSize(mTotalJunk)
                    // The resource string is used as a format pattern, and its placeholder
                    // receives an HTML font tag that setTextHtml renders in colour.
                    val junk = String.format(getStringRes(R.string.text_scan_clean_junk), "<font color='#EF451C'><b>$total</b></font>")
                    findViewById<TextView>(R.id.scanTimeCleanHour_junkTitle)?.setTextHtml(junk)
                } catch (e : Exception) {}

                // Both deferreds start before either is awaited, so the app count and the RAM read
                // overlap on IO, off the main thread.
                val appCount = async(Dispatchers.IO) { ListBoostTask(null).getTotalApp() }
                val ramData = async(Dispatchers.IO) { UtilsGetTotalRam.instance.getTotalRam(0) }

                try {
                    //ram
                    val data = ramData.await()
                    try {
                        // The result is second divided by first, times 100. For example, first = 8
                        // and second = 2 gives 25.0, shown as "25.0%".
                        val per = data.second.toFloat() / data.first.toFloat() * 100
                        // Locale.US keeps the decimal separator a dot whatever the device locale
                        // is.
                        val ramPer = String.format(Locale.US, "%.1f", per)
                        val phone = String.format(getStringRes(R.string.text_scan_clean_phone), "<font color='#EF451C'><b>$ramPer%</b></font>")
                        findViewById<TextView>(R.id.scanTimeCleanHour_phoneTitle)?.setTextHtml(phone)
                    } catch (e : Exception) {}
                } catch (e : Exception) {}

                try {
                    //app boost
                    val total = appCount.await()
                    // The count fills the text_apps pattern, and the coloured result is put in
                    // front of the pin text.
                    val apps = String.format(getStringRes(R.string.text_apps), total)
                    val pin = "<font color='#EF451C'><b>$apps</b></font> ${getStringRes(R.string.text_scan_clean_pin)}"
                    findViewById<TextView>(R.id.scanTimeCleanHour_pinTitle)?.setTextHtml(pin)
                } catch (e : Exception) {}
            } }

        } catch (e : Exception) {
            LoggerAds.e(e.stackTraceToString())
        }
    }

    fun initAction() {
        // A local helper, so each click reads the checkbox at the moment it is tapped; a missing
        // checkbox counts as unchecked.
        fun isCheck3d() = (findViewById<CheckBox>(R.id.scanTimeCleanHour_dontRemindMe3day)?.isChecked == true)
        findViewById<TextView>(R.id.scanTimeCleanHour_tv_clean)?.setOnClickListener {
            Analytic.logNotifySpecial(this, "dialog_ScanTimeCleanForHour", "clean - remind3d=${isCheck3d()}", "click")
            check3d()
            val intent = Intent(this, HomeActivity::class.java)
            // With CLEAR_TOP, if HomeActivity is already in the task, the activities above it are
            // removed instead of a second copy being stacked.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }

        findViewById<ConstraintLayout>(R.id.canTimeCleanHou_junkClean)?.setOnClickListener {
            Analytic.logNotifySpecial(this, "dialog_ScanTimeCleanForHour", "JUNK_FILES - remind3d=${isCheck3d()}", "click")
            check3d()
            val intent = Intent(this, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // The three area clicks differ only in their log label and in the Config.FUNCTION id
            // put under this key; the clean button sends no id.
            intent.putExtra("data open function", Config.FUNCTION.JUNK_FILES.id)
            startActivity(intent)
            finish()
        }

        findViewById<ConstraintLayout>(R.id.canTimeCleanHou_phoneBoost)?.setOnClickListener {
            Analytic.logNotifySpecial(this, "dialog_ScanTimeCleanForHour", "PHONE_BOOST - remind3d=${isCheck3d()}", "click")
            check3d()
            val intent = Intent(this, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("data open function", Config.FUNCTION.PHONE_BOOST.id)
            startActivity(intent)
            finish()
        }

        findViewById<ConstraintLayout>(R.id.canTimeCleanHou_pin)?.setOnClickListener {
            Analytic.logNotifySpecial(this, "dialog_ScanTimeCleanForHour", "POWER_SAVING - remind3d=${isCheck3d()}", "click")
            check3d()
            val intent = Intent(this, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("data open function", Config.FUNCTION.POWER_SAVING.id)
            startActivity(intent)
            finish()
        }

        findViewById<ImageView>(R.id.scanTimeCleanHour_icClose)?.setOnClickListener {
            // Here check3d runs before the log call, unlike the other clicks; the logged flag is
            // the same either way, since both read the checkbox.
            check3d()
            Analytic.logNotifySpecial(this, "dialog_ScanTimeCleanForHour", "close - remind3d=${isCheck3d()}", "click")
            finishAndRemoveFromRecent()
        }
    }

    /**
     * Unticked writes 0 rather than leaving the key alone, so an earlier three-day mark is cleared
     * whenever the user leaves without the box ticked.
     */
    private fun check3d() {
        val isCheck3d = (findViewById<CheckBox>(R.id.scanTimeCleanHour_dontRemindMe3day)?.isChecked == true)
        if(isCheck3d) {
            PreferenceUtils.putLong("KEY_LAST_TIME_CLEAN_APP_REMIND_3D_FOR_HOUR", System.currentTimeMillis())
        } else {
            PreferenceUtils.putLong("KEY_LAST_TIME_CLEAN_APP_REMIND_3D_FOR_HOUR", 0)
        }
    }

    @SuppressLint("CheckResult")
    private suspend fun getOldApk() {
        supervisorScope {
            // The scan runs on Default. supervisorScope keeps the calling dispatcher, so the await
            // and the += that follows run on Main, where initData launched the coroutine.
            val job = async(Dispatchers.Default) {
                return@async ScanOldApkFile(applicationContext, null).scanOldApkSize()
            }
            try {
                // Any exception from the scan is swallowed here, so the later scans and the text
                // updates still run.
                mTotalJunk += job.await()
            } catch (e: Exception) {
            }
        }
    }

    @SuppressLint("CheckResult")
    private suspend fun scanDownloadFile() {
        supervisorScope {
            val job = async(Dispatchers.Default) {
                return@async ScanDownloadFiles(applicationContext, null).scanTotalSize()
            }
            try {
                mTotalJunk += job.await()
            } catch (e: Exception) {
            }
        }
    }

    @SuppressLint("CheckResult")
    private suspend fun scanCacheFile() {
        supervisorScope {
            val job = async(Dispatchers.Default) {
                return@async ScanCache(applicationContext, null).scanCacheSize()
            }
            try {
                mTotalJunk += job.await()
            } catch (e: Exception) {
            }
        }
    }

    @SuppressLint("CheckResult")
    private suspend fun scanLargeFile() {
        supervisorScope {
            val job = async(Dispatchers.Default) {
                return@async ScanLargeFiles(applicationContext, null).scanLargeSize()
            }
            try {
                mTotalJunk += job.await()
            } catch (e: Exception) {
            }
        }
    }


}
