/*
 * Runs the smart charge boost. onCreate requests a full-screen ad, sets up the toolbar with a
 * settings icon and a native banner, and then starts a main-thread coroutine. That coroutine runs
 * a ListBoostTask scan and then a ChargeDetailCleanTask on the IO dispatcher, showing each
 * analyzed app name as it goes. When both finish it opens the result screen and closes, unless the
 * settings icon was tapped first. Tapping settings sets mOpenedSettings and sends the user to
 * HomeActivity instead.
 */
package com.torteren.dataod.screen.smartCharger

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.torteren.dataod.R
import com.torteren.dataod.data.ChargeDetailCleanTask
import com.torteren.dataod.data.ListBoostTask
import com.torteren.dataod.model.TaskInfo
import com.torteren.dataod.screen.ActBase
import com.torteren.dataod.screen.main.HomeActivity
import com.torteren.dataod.utils.Config
import com.torteren.dataod.widget.PinChargerView
import com.evrelin.data.clean.control.ConfigAllAds
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ActSmartChargerBoost : ActBase() {

	private var mRunBoost: Job? = null
	/**
	 * Keeps the scan coroutine so onDestroy can cancel it, because a GlobalScope launch is not
	 * otherwise tied to this activity.
	 */
	private var mTaskScan: Job? = null
	/**
	 * Set by the settings click and read after the scan, so the result screen is not opened once
	 * the user has gone to HomeActivity.
	 */
	private var mOpenedSettings = false
	private var animationRunning = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		ConfigAllAds.getInstance().loadFullAds(this, "ac_smart_charge_boost")
		setContentView(R.layout.activity_smart_charger_boost)
		initView()
		initAction()
		initData()
	}

	/**
	 * Hands the toolbar container to ActBase.
	 */
	override fun initHeaderView(): View? {
		return findViewById(R.id.chargeBoost_header)
	}

	private fun initView() {
		findViewById<View>(R.id.chargeBoost_header)?.findViewById<ImageView>(R.id.im_back_toolbar)?.visibility = View.VISIBLE
		findViewById<View>(R.id.chargeBoost_header)?.findViewById<TextView>(R.id.tv_toolbar)?.text = getString(R.string.smart_charge)
		findViewById<View>(R.id.chargeBoost_header)?.findViewById<ImageView>(R.id.id_menu_toolbar)?.visibility = View.VISIBLE
		findViewById<View>(R.id.chargeBoost_header)?.findViewById<ImageView>(R.id.id_menu_toolbar)?.setImageResource(R.drawable.ic_settings)
		// The trailing callback hides the banner frame.
		ConfigAllAds.getInstance().loadNativeBannerAds(this, findViewById<FrameLayout>(R.id.chargeBoost_NativeBanner), "ac_smart_charge_boost") {
			findViewById<FrameLayout>(R.id.chargeBoost_NativeBanner)?.visibility = View.GONE
		}
	}

	private fun initData() {
		// Launched on Main so that the steps after each withContext, such as opening the result
		// screen, run on the UI thread.
		mTaskScan = GlobalScope.launch(Dispatchers.Main) {
			val listBoostTask = ListBoostTask(object : ListBoostTask.OnTaskListListener{
				override fun onResult(arrList: MutableList<TaskInfo>) {
				}

				override fun onProgress(appName: String) {
					// onProgress can arrive from the IO thread that runs the scan, so the text
					// update is posted to the UI thread.
					runOnUiThread {
						findViewById<PinChargerView>(R.id.chargeBoost_pinChargerView)?.setContent("""<b>${getString(R.string.analyzing_battery_usage)}: </b>  $appName""")
					}
				}

			})
			withContext(Dispatchers.IO) {
				listBoostTask.runScan(this@ActSmartChargerBoost)
			}
			// The clean task starts only after runScan returns, because each withContext suspends
			// the coroutine until its block completes.
			withContext(Dispatchers.IO) {
				ChargeDetailCleanTask(this@ActSmartChargerBoost).runTask {
				}
			}
			// If settings was tapped, this activity has already finished and HomeActivity is
			// shown, so nothing more is opened here.
			if (!mOpenedSettings){
				openScreenResult(Config.FUNCTION.SMART_CHARGE)
				finish()
			}
			animationRunning = false
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		mTaskScan?.cancel()
		mRunBoost?.cancel()
	}

	fun initAction() {
		findViewById<View>(R.id.chargeBoost_header)?.findViewById<ImageView>(R.id.id_menu_toolbar)?.setOnClickListener {
			mOpenedSettings = true
			val intent = Intent(this, HomeActivity::class.java)
			// CLEAR_TOP reuses an existing HomeActivity and removes the activities above it. The
			// extra passes the smart charge function id so that HomeActivity can open that
			// function.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
			intent.putExtra("data open function", Config.FUNCTION.SMART_CHARGE.id)
			startActivity(intent)
			finish()
		}
	}
}
