/*
 * Game booster screen: keeps a list of saved games read from PreferenceUtils plus a trailing add
 * slot, shown by AdapterAppIcon. Tapping the add slot opens ActListAppSelect in game mode, and its
 * result replaces the list. Tapping a game runs ListBoostTask's scan off the main thread, hands
 * every found app except the game to ProgressKillApp, and then starts the game. The boost runs in
 * a single job held in mJob, so only one runs at a time, and it is cancelled with the screen.
 */
package com.torteren.dataod.screen.gameboost

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import com.torteren.dataod.R
import com.torteren.dataod.adapter.AdapterAppIcon
import com.torteren.dataod.data.ListBoostTask
import com.torteren.dataod.data.ProgressKillApp
import com.torteren.dataod.model.LstPkgNameTaskInfo
import com.torteren.dataod.screen.ActBase
import com.torteren.dataod.screen.listAppSelect.ActListAppSelect
import com.torteren.dataod.screen.listAppSelect.AppSelectDto
import com.torteren.dataod.utils.Config
import com.torteren.dataod.utils.PreferenceUtils
import com.torteren.dataod.widget.RocketScanView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Game booster: the saved games and an add slot. A game boosts the running apps, then starts.
 */
class ActGameBoost : ActBase(), AdapterAppIcon.OnClickItemListener {
    private val mLstGame = ArrayList<AppSelectDto>()
    private var mAdapter: AdapterAppIcon? = null
    private var mJob: Job? = null
    /**
     * Registered as a field so it exists before the activity starts, as the result API requires.
     * Only an OK result that carries a list rebuilds mLstGame, and the add slot is appended again
     * so it stays last.
     */
    private val mSelectGame = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val lstPkgName = result.data?.getParcelableExtra<LstPkgNameTaskInfo>(ActListAppSelect.KEY_LST_APP)
        if (result.resultCode == Activity.RESULT_OK && lstPkgName != null) {
            mLstGame.clear()
            mLstGame.addAll(lstPkgName.lst)
            mLstGame.add(AppSelectDto("", getStringRes(R.string.boost_add_game)))
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_boost)
        findViewById<View>(R.id.gameBoost_header)?.findViewById<ImageView>(R.id.im_back_toolbar)?.visibility = View.VISIBLE
        findViewById<View>(R.id.gameBoost_header)?.findViewById<TextView>(R.id.tv_toolbar)?.text = getStringRes(Config.FUNCTION.GAME_BOOSTER.title)
        mAdapter = AdapterAppIcon(mLstGame)
        mAdapter?.setmOnClickItemListener(this)
        findViewById<RecyclerView>(R.id.gameBoost_rcv)?.adapter = mAdapter
        PreferenceUtils.getListPkg(PreferenceUtils.KEY_LIST_GAME_BOOST).forEach {
            try {
                mLstGame.add(AppSelectDto(it, packageManager.getApplicationInfo(it, 0).loadLabel(packageManager).toString()))
            } catch (e: PackageManager.NameNotFoundException) {
                // the game was uninstalled
            }
        }
        mLstGame.add(AppSelectDto("", getStringRes(R.string.boost_add_game)))
        mAdapter?.notifyDataSetChanged()
    }

    override fun initHeaderView(): View? {
        return findViewById(R.id.gameBoost_header)
    }

    override fun clickItem(pkgName: String?) {
        // A null or blank package marks the add slot, which opens the game picker instead of
        // boosting.
        if (pkgName.isNullOrBlank()) {
            mSelectGame.launch(Intent(this, ActListAppSelect::class.java).putExtra(ActListAppSelect.KEY_TYPE_LIST, ActListAppSelect.TYPE_GAME))
            return
        }
        // Ignores taps while a boost is still running.
        if (mJob?.isActive == true) return
        val rocketScanView = findViewById<RocketScanView>(R.id.gameBoost_rocketScanView)
        mJob = GlobalScope.launch(Dispatchers.Main) {
            rocketScanView?.playAnimationStart()
            val lstTask = withContext(Dispatchers.IO) {
                // The game itself is left out so the boost does not kill it; runScan may return
                // null, which passes on as a null list.
                ListBoostTask(null).runScan(this@ActGameBoost)?.filter { it.packageName != pkgName }
            }
            ProgressKillApp().startProgress(this@ActGameBoost, lstTask)
            rocketScanView?.visibility = View.GONE
            // Past the blank check pkgName is non-null; if the package has no launch intent,
            // nothing is started.
            packageManager.getLaunchIntentForPackage(pkgName)?.let { startActivity(it) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // GlobalScope jobs outlive the activity, so the boost is cancelled here.
        mJob?.cancel()
    }
}
