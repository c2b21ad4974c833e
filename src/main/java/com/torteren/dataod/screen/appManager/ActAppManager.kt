/*
 * Shows the device's installed apps in two tabs, user apps and system apps. initData builds the
 * two fragments, puts them in a ViewPager2 adapter and links the pager to a TabLayout whose titles
 * start with a count of zero. loadData then fetches both lists with CleanConnectManager on an IO
 * thread. Back on the main thread it hands each list to its fragment, writes the list sizes into
 * the tab titles and hides the progress animation. onDestroy cancels that fetch if it is still
 * running.
 */
package com.torteren.dataod.screen.appManager

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.airbnb.lottie.LottieAnimationView
import com.ralbelio.cleanandroid.screen.appManager.AppManagerViewPagerAdapter
import com.ralbelio.cleanandroid.screen.appManager.FragmentAppManagerInstall
import com.ralbelio.cleanandroid.screen.appManager.FragmentAppManagerSystem
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torteren.dataod.R
import com.torteren.dataod.data.CleanConnectManager
import com.torteren.dataod.screen.ActBase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ActAppManager : ActBase() {

    private var mAdapter: AppManagerViewPagerAdapter? = null
    private lateinit var  mFragmentAppManagerInstall: FragmentAppManagerInstall
    private lateinit var  mFragmentAppManagerSystem: FragmentAppManagerSystem
    private var mScanApp: Job? = null
    var runnableLocal: Runnable? = null
    private val mHandlerLocal = Handler(Looper.getMainLooper())
    /**
     * Holds the fragments in tab order; loadData walks this list and matches each fragment by type
     * to pick which list and which tab index it gets.
     */
    private var listFm = arrayListOf<Fragment>()

    companion object {
        const val UNINSTALL_REQUEST_CODE = 1101
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acitivity_app_manager)
        // initData must run before loadData, because loadData loops over listFm and looks up the
        // tabs. Called the other way round, the loop would see an empty list and getTabAt would
        // find no tabs, so the fragments would get no data and the titles would keep their zero
        // counts.
        initView()
        initData()
        loadData()
    }

    override fun initHeaderView(): View? {
        return findViewById(R.id.appManager_header)
    }

    private fun initView() {
        getImBackToolbar()?.visibility = View.VISIBLE
        findViewById<View>(R.id.appManager_header)?.findViewById<TextView>(R.id.tv_toolbar)
            ?.setText(getString(R.string.app_uninstall))

        findViewById<LottieAnimationView>(R.id.appManager_google_progress)?.apply {
            speed = 1.5f
        }
    }

    private fun initData() {
        mFragmentAppManagerInstall = FragmentAppManagerInstall.newInstance()
        mFragmentAppManagerSystem = FragmentAppManagerSystem.newInstance()
        listFm = arrayListOf(mFragmentAppManagerInstall, mFragmentAppManagerSystem)
        mAdapter = AppManagerViewPagerAdapter(this, listFm)
        findViewById<ViewPager2?>(R.id.appManager_viewPager)?.apply {
            // A limit of 2 keeps both pages' fragments created and retained instead of only the
            // visible one.
            this.offscreenPageLimit = 2
            this.adapter = mAdapter
        }
        // The mediator calls this lambda once per adapter position; position 0 gets the user-app
        // title and any other position gets the system-app title, matching the order of listFm.
        TabLayoutMediator(
            findViewById(R.id.appManager_tabLayout)!!,
            findViewById(R.id.appManager_viewPager)!!
        ) { tab, position ->
            // Counts start at zero until the app lists are loaded
            tab.text = if (position == 0) {
                String.format(getStringRes(R.string.user_app), 0)
            } else {
                String.format(getStringRes(R.string.system_app), 0)
            }
        }.attach()
    }

    private fun loadData() {
        findViewById<LottieAnimationView>(R.id.appManager_google_progress)?.visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.appManager_google_progress)?.playAnimation()

        // Runs on the main dispatcher so fragment and tab updates happen on the UI thread, with
        // only the list query moved to IO; the Job is kept so onDestroy can cancel it.
        mScanApp = GlobalScope.launch(Dispatchers.Main) {
            val data = withContext(Dispatchers.IO) {
                CleanConnectManager().getListManager(applicationContext)
            }
            // first is the user-app list and second the system-app list; for example, 42 user apps
            // turns tab 0's title into the user_app string formatted with 42.
            val listInstall = data.first
            val listSystem = data.second
            listFm.forEach { item ->
                when (item) {
                    is FragmentAppManagerInstall -> {
                        item.updateData(listInstall)
                        findViewById<TabLayout>(
                            R.id.appManager_tabLayout
                        )?.getTabAt(0)?.text = String.format(getStringRes(R.string.user_app), listInstall.size)
                    }

                    is FragmentAppManagerSystem -> {
                        item.updateData(listSystem)
                        findViewById<TabLayout>(
                            R.id.appManager_tabLayout
                        )?.getTabAt(1)?.text = String.format(getStringRes(R.string.system_app), listSystem.size)
                    }
                }
            }
            // Runs only after both fragments have received their lists and both titles are
            // updated.
            findViewById<LottieAnimationView>(R.id.appManager_google_progress)?.visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.appManager_google_progress)?.cancelAnimation()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any runnable still queued on the main-thread handler, then cancels the scan so
        // its result is not applied after the activity is destroyed.
        runnableLocal?.let { mHandlerLocal.removeCallbacks(it) }
        mScanApp?.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
