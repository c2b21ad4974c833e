/*
 * Shows a daily scan summary screen: it records when it was shown, reports whole days since the
 * last stored clean time, and fills four readings (junk size, RAM use, CPU temperature, running
 * app count). The four junk scans run one by one, each on a background dispatcher, and add into
 * mTotalJunk before the total is shown. The three device readings then run in parallel on IO. Each
 * card tap closes this screen and opens HomeActivity with a function id. initView and initAction
 * run before initData, and onDestroy cancels scanJob.
 */
package com.torteren.dataod.screen.checking

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.format.DateUtils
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

import java.io.BufferedReader
import java.io.InputStreamReader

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

class ScanTimeCleanForDay : ActBase() {

    /**
     * Intent extra keys read in initData; both default to "other" when absent and are used only to
     * build the analytics label.
     */
    companion object {
        const val KEY_FROM_SCREEN = "KEY_FROM_SCREEN"
        const val KEY_ACTION = "KEY_ACTION"
    }

    /**
     * Holds the coroutine started in initData, so onDestroy can cancel it.
     */
    private var scanJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_time_clean)

        initView()
        initAction()

        LoggerAds.d("ScanTimeCleanForDay testuser start atv")
        try {
            initData()
        } catch (ex: PackageManager.NameNotFoundException) {
            ex.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so the chain stops at its next suspension point instead
        // of writing into views of a finished screen.
        scanJob?.cancel()
        super.onDestroy()
    }

    private fun initView() {
        // Saves the show time in milliseconds under a key separate from
        // KEY_LAST_TIME_CLEAN_APP_FOR_DAY, which initData reads to count days.
        PreferenceUtils.putLong("KEY_LAST_TIME_CLEAN_APP_SHOW_TIME_FOR_DAY", System.currentTimeMillis())
    }

    private fun initData() {
        try {
            val fromScreen = intent.getStringExtra(KEY_FROM_SCREEN) ?: "other"
            val action = intent.getStringExtra(KEY_ACTION) ?: "other"
            Analytic.logNotifySpecial(this, "dialog_ScanTimeCleanForDay", "from:$fromScreen - action:$action", "show")

            val lastTimeClean = PreferenceUtils.getLong("KEY_LAST_TIME_CLEAN_APP_FOR_DAY")
            // Whole days since the last clean
            val daysSinceClean = (System.currentTimeMillis() - lastTimeClean) / DateUtils.DAY_IN_MILLIS

            val textScanTime = getStringRes(R.string.text_scan_clean_time)
            // daysSinceClean is a Long from truncating division; a last clean 3.5 days ago gives
            // 302,400,000 / 86,400,000 = 3, so the text shows 3.
            val textScanDay = String.format(getStringRes(R.string.text_scan_clean_day), daysSinceClean)

            // Only the day text gets the orange bold markup; the time text before it is left in
            // the default style.
            val textScan = "$textScanTime<font color='#FF623D'><b>$textScanDay</b></font >"
            // The mode argument of Html.fromHtml exists from API 24 (N), so older devices use the
            // deprecated one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                findViewById<TextView>(R.id.scanTimeClean_tv_detekt)?.text = Html.fromHtml(
                    textScan,
                    Html.FROM_HTML_MODE_COMPACT
                )
            } else {
                @Suppress("DEPRECATION")
                findViewById<TextView>(R.id.scanTimeClean_tv_detekt)?.text = Html.fromHtml(
                    textScan
                )
            }

            // The four scans run one after another on the main dispatcher, each suspending until
            // its background work finishes, so mTotalJunk is only read once all four have been
            // added in. Cancelling scanJob in onDestroy stops any step still pending. The
            // supervisorScope keeps a failed reading from cancelling the rest.
            scanJob = GlobalScope.launch(Dispatchers.Main) { supervisorScope {
                getOldApk()
                scanDownloadFile()
                scanCacheFile()
                scanLargeFile()
                try {
                    // If formatting throws, the label keeps its layout text; a scan that failed
                    // simply added nothing to the total.
                    val textNumberJunkValue = Toolbox.formatDataSize(mTotalJunk)
                    findViewById<TextView>(R.id.scanTimeClean_junkValue)?.text =
                        textNumberJunkValue
                } catch (ex: Exception) {
                }

                // The three readings start together and run concurrently with each other on IO.
                // Each is awaited inside its own try, so one failing leaves the other labels
                // untouched.
                val totalAppRunning = async(Dispatchers.IO) {
                    ListBoostTask(null).getTotalApp()
                }
                val cpuTemperature = async(Dispatchers.IO) {
                    cpuTemperature()
                }
                val ramInfo = async(Dispatchers.IO) {
                    UtilsGetTotalRam.instance.getTotalRam(0L)
                }

                try {
                    val currentStatus = ramInfo.await()
                    // Percentage is second over first, plus 1, truncated: first 4000 and second
                    // 2500 give 62.5 + 1 = 63.5, shown as 63%. A zero first value makes the Float
                    // division Infinity or NaN, and toInt then gives Int.MAX_VALUE or 0.
                    val ramUsageRate =
                        (100 * (currentStatus.second.toFloat() / currentStatus.first.toFloat()) + 1).toInt()
                    findViewById<TextView>(R.id.scanTimeClean_phoneValue)?.text =
                        "$ramUsageRate%"
                } catch (ex: Exception) {
                }

                try {
                    findViewById<TextView>(R.id.scanTimeClean_cpuValue)?.text =
                        "${cpuTemperature.await() + 1}°C"
                } catch (ex: Exception) {
                }

                try {
                    findViewById<TextView>(R.id.scanTimeClean_pinValue)?.text =
                        totalAppRunning.await().toString()
                } catch (ex: Exception) {
                }
            } }
        } catch (ex: Exception) {
            LoggerAds.e(ex.stackTraceToString())
        }
    }

    /**
     * Sum of the four scan sizes. It changes only after an await on the main coroutine, so the
     * four additions never run at the same time.
     */
    private var mTotalJunk: Long = 0

    /**
     * Each container builds a HomeActivity intent with NEW_TASK and CLEAR_TOP and a function id
     * under the extra key "data open function". That key is a literal here, so whoever reads it
     * must use the exact same string. This screen is finished before the new one starts.
     */
    fun initAction() {
        findViewById<ConstraintLayout>(R.id.scanTimeClean_junkContainer)?.setOnClickListener {
            Analytic.logNotifySpecial(this, "dialog_ScanTimeCleanForDay", "JUNK_FILES", "click")

            val intent = Intent(this, HomeActivity::class.java)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            intent.putExtra("data open function", Config.FUNCTION.JUNK_FILES.id)
            finish()

            startActivity(intent)
        }

        findViewById<ConstraintLayout>(R.id.scanTimeClean_phoneContainer)?.setOnClickListener {
            Analytic.logNotifySpecial(this, "dialog_ScanTimeCleanForDay", "PHONE_BOOST", "click")

            val intent = Intent(this, HomeActivity::class.java)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            intent.putExtra("data open function", Config.FUNCTION.PHONE_BOOST.id)
            finish()

            startActivity(intent)
        }

        findViewById<ConstraintLayout>(R.id.scanTimeClean_pinContainer)?.setOnClickListener {
            Analytic.logNotifySpecial(this, "dialog_ScanTimeCleanForDay", "POWER_SAVING", "click")

            val intent = Intent(this, HomeActivity::class.java)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            intent.putExtra("data open function", Config.FUNCTION.POWER_SAVING.id)
            finish()

            startActivity(intent)
        }

        findViewById<ConstraintLayout>(R.id.scanTimeClean_cpuContainer)?.setOnClickListener {
            Analytic.logNotifySpecial(this, "dialog_ScanTimeCleanForDay", "CPU_COOLER", "click")

            val intent = Intent(this, HomeActivity::class.java)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            intent.putExtra("data open function", Config.FUNCTION.CPU_COOLER.id)
            finish()

            startActivity(intent)
        }

        // Unlike the cards, this button opens HomeActivity without a function id extra.
        findViewById<TextView>(R.id.scanTimeClean_tv_clean)?.setOnClickListener {
            Analytic.logNotifySpecial(this, "dialog_ScanTimeCleanForDay", "clean", "click")
            val intent = Intent(this, HomeActivity::class.java)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            finish()

            startActivity(intent)
        }

        findViewById<ImageView>(R.id.scanTimeClean_icClose)?.setOnClickListener {
            Analytic.logNotifySpecial(this, "dialog_ScanTimeCleanForDay", "close", "click")

            finishAndRemoveFromRecent()
        }
    }

    /**
     * Runs the scan on Default and awaits it on the caller's dispatcher. Under supervisorScope a
     * failing async throws only at await, where the catch drops it and leaves mTotalJunk
     * unchanged. The three scan functions below follow the same pattern.
     */
    private suspend fun getOldApk() = supervisorScope {
        val currentJunk = async(Dispatchers.Default) {
            return@async ScanOldApkFile(
                applicationContext,
                null
            ).scanOldApkSize()
        }
        try {
            mTotalJunk += currentJunk.await()
        } catch (ex: Exception) {
        }
    }

    /**
     * Adds the download folder size to mTotalJunk, as in getOldApk.
     */
    private suspend fun scanDownloadFile() = supervisorScope {
        val currentSize = async(Dispatchers.Default) {
            return@async ScanDownloadFiles(
                applicationContext,
                null
            ).scanTotalSize()
        }

        try {
            mTotalJunk += currentSize.await()
        } catch (ex: Exception) {
        }
    }

    /**
     * Adds the cache size to mTotalJunk, as in getOldApk.
     */
    private suspend fun scanCacheFile() = supervisorScope {
        val currentSize = async(Dispatchers.Default) {
            return@async ScanCache(
                applicationContext,
                null
            ).scanCacheSize()
        }

        try {
            mTotalJunk += currentSize.await()
        } catch (ex: Exception) {
        }
    }

    /**
     * Adds the large files size to mTotalJunk, as in getOldApk.
     */
    private suspend fun scanLargeFile() = supervisorScope {
        val currentSize = async(Dispatchers.Default) {
            return@async ScanLargeFiles(
                applicationContext,
                null
            ).scanLargeSize()
        }

        try {
            mTotalJunk += currentSize.await()
        } catch (ex: Exception) {
        }
    }

    /**
     * Reads the first thermal zone with a shell cat and returns whole degrees. Any failure returns
     * 41: the command failing, a null or non-numeric line, or an interrupted wait. It blocks its
     * thread, so initData calls it only on Dispatchers.IO.
     */
    fun cpuTemperature(): Int {
        var process: Process
        return try {
            process = Runtime.getRuntime().exec("cat sys/class/thermal/thermal_zone0/temp")
            // Waits for cat to exit before reading, so the output line is complete when readLine
            // runs.
            process.waitFor()
            val reader =
                BufferedReader(InputStreamReader(process.inputStream))
            val line = reader.use { it.readLine() }
            process.destroy()
            // Linux thermal zones report millidegrees Celsius: "45300" becomes 45.3f, and toInt
            // truncates it to 45.
            val temp = line.toFloat() / 1000.0f
            temp.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            41
        }
    }
}
