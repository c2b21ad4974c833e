/*
 * Screen for choosing which apps to lock. It first checks for a saved pattern: with one it turns
 * the lock on at once; without one it opens ActGestureCreateLock and goes on only if that returns
 * RESULT_OK, or else it closes. Turning the lock on saves APP_LOCK_STATE, starts ServiceLock as a
 * job and loads the apps off the main thread into a user tab and a system tab. The load is
 * cancelled when the screen is destroyed.
 */
package com.torteren.dataod.lock.activities.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ralbelio.cleanandroid.screen.appManager.AppManagerViewPagerAdapter
import com.torteren.dataod.R
import com.torteren.dataod.lock.activities.lock.ActGestureCreateLock
import com.torteren.dataod.lock.base.LockActivityBase
import com.torteren.dataod.lock.db.InfoManagerCommLock
import com.torteren.dataod.lock.services.ManagerBackground
import com.torteren.dataod.lock.services.ServiceLock
import com.torteren.dataod.lock.utils.UtilSp
import com.torteren.dataod.lock.utils.UtilsLockPattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The app lock screen (APP_LOCK): user and system apps in two tabs, each with its lock switch.
 * On first use the pattern is created first; leaving that unfinished closes this screen too.
 */
class ActMainLock : LockActivityBase() {
    /**
     * Held so onDestroy can cancel a load still running, since a GlobalScope job is not tied to
     * this activity.
     */
    private var mLoadApps: Job? = null

    override fun getLayoutId(): Int = R.layout.activity_lock_main

    override fun initHeaderView(): View? = findViewById(R.id.lockMain_header)

    override fun initViews(savedInstanceState: Bundle?) {
        getImBackToolbar()?.visibility = View.VISIBLE
        initHeaderView()?.findViewById<TextView>(R.id.tv_toolbar)?.setText(R.string.lock_title)
    }

    override fun initData() {
        if (UtilsLockPattern(this).savedPatternExists()) {
            startLock()
        } else {
            // The answer comes back in onActivityResult under REQUEST_CREATE_PATTERN.
            startActivityForResult(Intent(this, ActGestureCreateLock::class.java), REQUEST_CREATE_PATTERN)
        }
    }

    override fun initAction() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CREATE_PATTERN) {
            // Any result but RESULT_OK, such as leaving with back, closes this screen, so the app
            // list never shows without a pattern.
            if (resultCode == RESULT_OK) startLock() else finish()
        }
    }

    // Turns the lock on, starts ServiceLock and loads the apps into the tabs.
    private fun startLock() {
        UtilSp.getInstance().putBoolean(UtilSp.APP_LOCK_STATE, true)
        ManagerBackground.getInstance().init(this)
            .startJobIntentService(ServiceLock::class.java, ServiceLock.JOB_ID)
        // Runs on Main so the views can be set once the IO read returns; both fragments get the
        // same app list.
        mLoadApps = GlobalScope.launch(Dispatchers.Main) {
            val apps = withContext(Dispatchers.IO) {
                InfoManagerCommLock(applicationContext).getAllCommLockInfos()
            }
            val fragments = arrayListOf<Fragment>(
                FragmentUserApp.newInstance(apps),
                FragmentSysApp.newInstance(apps)
            )
            // If either view is missing the load ends quietly and no tabs are set up.
            val viewPager = findViewById<ViewPager2>(R.id.lockMain_viewPager) ?: return@launch
            val tabLayout = findViewById<TabLayout>(R.id.lockMain_tabLayout) ?: return@launch
            viewPager.adapter = AppManagerViewPagerAdapter(this@ActMainLock, fragments)
            // Position 0 is the user apps and any other position the system apps, matching the
            // order of the fragments above.
            TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                tab.setText(if (position == 0) R.string.lock_user_apps else R.string.lock_system_apps)
            }.attach()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // After cancel, the view code after the IO read no longer runs, even if that read itself
        // still completes.
        mLoadApps?.cancel()
    }

    companion object {
        private const val REQUEST_CREATE_PATTERN = 1201
    }
}
