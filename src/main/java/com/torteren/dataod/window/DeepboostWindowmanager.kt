package com.torteren.dataod.window

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.Unbinder
import com.torteren.dataod.R
import com.torteren.dataod.data.ListBoostTask
import com.torteren.dataod.data.OpenForceStopTask
import com.torteren.dataod.data.ProgressKillApp
import com.torteren.dataod.screen.main.HomeActivity
import com.torteren.dataod.utils.Config
import com.torteren.dataod.widget.PowerScanView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Deep clean: an overlay over every app while the recently used apps are force-stopped one by
 * one; it then opens HomeActivity, which shows the deep-clean result.
 */
class DeepboostWindowmanager(context: Context) {
    private val mContext: Context = context.applicationContext
    @JvmField var mPowerScanView: PowerScanView? = null
    @JvmField var llToolbar: LinearLayout? = null
    private var mView: View? = null
    private var mUnbinder: Unbinder? = null
    private val mWindowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    fun show() {
        val view = LayoutInflater.from(mContext).inflate(R.layout.window_deep_boost, null)
        mView = view
        mUnbinder = DeepboostWindowmanager_ViewBinding(this, view)
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT
        )
        mWindowManager.addView(view, params)
        llToolbar?.findViewById<TextView>(R.id.tv_toolbar)?.text = mContext.getString(Config.FUNCTION.DEEP_CLEAN.title)
        mPowerScanView?.playAnimation()
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                val lstApp = ListBoostTask(null).runScan(mContext) ?: emptyList()
                OpenForceStopTask(mContext, lstApp).runStopApp { task ->
                    runBlocking { ProgressKillApp().startProgress(mContext, listOf(task), isSelmeVio = true) }
                    mPowerScanView?.post { mPowerScanView?.setContent(task.title) }
                }
            }
            dismiss()
            val intent = Intent(mContext, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("result deep clean data", true)
            mContext.startActivity(intent)
        }
    }

    private fun dismiss() {
        mPowerScanView?.stopAnimation()
        mUnbinder?.unbind()
        mUnbinder = null
        mView?.let { mWindowManager.removeView(it) }
        mView = null
    }

    companion object {
        /** Pause after each force-stopped app, in ms. */
        const val TIME_ONE_DEEP_CLEAN: Long = 300
    }
}
