/*
 * One screen serves phone boost, CPU cooler and power saving: the function id from the intent
 * picks the texts and the result screen opened at the end. On open, a scan off the main thread
 * lists apps into rows with check boxes while the rocket view animates and shows each app name. An
 * empty scan goes straight to the result. Boost hands the checked apps to ProgressKillApp, plays
 * the done animation and then opens the result. Both steps run in mJob, which is cancelled in
 * onDestroy.
 */
package com.torteren.dataod.screen.phoneboost

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.torteren.dataod.R
import com.torteren.dataod.adapter.AdapterAppSelect
import com.torteren.dataod.data.ListBoostTask
import com.torteren.dataod.data.ProgressKillApp
import com.torteren.dataod.listener.animation.AnimListener
import com.torteren.dataod.model.TaskInfo
import com.torteren.dataod.screen.ActBase
import com.torteren.dataod.utils.Config
import com.torteren.dataod.widget.RocketScanView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Phone boost, CPU cooler and power saving ("data open function" picks which): lists the user
 * apps used lately, then kills the checked ones and opens the result of the function.
 */
class ActPhoneBoost : ActBase() {
    private var mFunction = Config.FUNCTION.PHONE_BOOST
    private val mLstTask = ArrayList<TaskInfo>()
    private var mAdapter: AdapterAppSelect? = null
    private var mJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_boost)
        // An id that getFunctionById does not resolve keeps PHONE_BOOST.
        Config.getFunctionById(intent.getIntExtra("data open function", 0))?.let { mFunction = it }
        initView()
        initData()
    }

    override fun initHeaderView(): View? {
        return findViewById(R.id.phoneBoost_header)
    }

    private fun initView() {
        findViewById<View>(R.id.phoneBoost_header)?.findViewById<ImageView>(R.id.im_back_toolbar)?.visibility = View.VISIBLE
        findViewById<View>(R.id.phoneBoost_header)?.findViewById<TextView>(R.id.tv_toolbar)?.text = getStringRes(mFunction.title)
        findViewById<TextView>(R.id.phoneBoost_tv_description)?.text = getStringRes(mFunction.description)
        findViewById<Button>(R.id.phoneBoost_btnBoost)?.text = getStringRes(mFunction.action)
        findViewById<Button>(R.id.phoneBoost_btnBoost)?.setOnClickListener { boost() }
        mAdapter = AdapterAppSelect(this, AdapterAppSelect.TYPE_SELECT.CHECK_BOX, mLstTask)
        findViewById<RecyclerView>(R.id.phoneBoost_rcv)?.adapter = mAdapter
    }

    private fun initData() {
        val rocketScanView = findViewById<RocketScanView>(R.id.phoneBoost_rocketScanView)
        mJob = GlobalScope.launch(Dispatchers.Main) {
            rocketScanView?.playFirstAnimation()
            val lstTask = withContext(Dispatchers.IO) {
                ListBoostTask(object : ListBoostTask.OnTaskListListener {
                    override fun onProgress(appName: String) {
                        // The scan runs on the IO dispatcher, so the view update is posted to the
                        // UI thread.
                        runOnUiThread { rocketScanView?.setContent(appName) }
                    }

                    // Left empty: the list is taken from runScan's return value instead.
                    override fun onResult(arrList: MutableList<TaskInfo>) {
                    }
                }).runScan(this@ActPhoneBoost)
            }
            if (lstTask.isNullOrEmpty()) {
                // Nothing runs in the background: the phone is already boosted.
                openScreenResult(mFunction)
                finish()
                return@launch
            }
            mLstTask.addAll(lstTask)
            mAdapter?.notifyDataSetChanged()
            rocketScanView?.stopAnimationStart()
        }
    }

    private fun boost() {
        // Only checked rows are killed; with none checked, a toast asks for a selection and
        // nothing runs.
        val lstKill = mLstTask.filter { it.isChecked }
        if (lstKill.isEmpty()) {
            Toast.makeText(this, getStringRes(R.string.boost_select_app), Toast.LENGTH_SHORT).show()
            return
        }
        val rocketScanView = findViewById<RocketScanView>(R.id.phoneBoost_rocketScanView)
        mJob = GlobalScope.launch(Dispatchers.Main) {
            // stopAnimationStart faded it out to alpha 0
            rocketScanView?.alpha = 1f
            rocketScanView?.playAnimationStart()
            ProgressKillApp().startProgress(this@ActPhoneBoost, lstKill)
            // The done animation gets the number of killed apps, and the result screen opens only
            // when the animation ends.
            rocketScanView?.playAnimationDone(object : AnimListener {
                override fun onStop() {
                    // If the screen is already finishing, for example after back, the result
                    // screen is not opened.
                    if (isFinishing) return
                    openScreenResult(mFunction)
                    finish()
                }
            }, lstKill.size)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels whichever step is running, since GlobalScope does not stop with the activity.
        mJob?.cancel()
    }
}
