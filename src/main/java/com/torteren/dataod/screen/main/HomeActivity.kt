/*
 * Hosts the main screen: a three-page pager (home, tools, personal) kept in step with a bottom
 * navigation bar, plus banner and full-screen ads. onCreate builds views in a fixed order,
 * initView then initData then initControl, so the pager and tab listener exist before intent
 * extras pick a starting screen. The flag mHandlePageChange is shared by the pager and tab
 * listeners so that a swipe updates the tab without the tab then moving the pager again. The
 * activity also receives ObserverUtils events to open functions or load home ads, and releases its
 * observer and language receiver in onDestroy.
 */
package com.torteren.dataod.screen.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torteren.dataod.CleanOdApplication
import com.torteren.dataod.R
import com.torteren.dataod.adapter.PagerAdapterCustomFragment
import com.torteren.dataod.data.UtilsGetTotalRam
import com.torteren.dataod.dialog.ExitAppDialog
import com.torteren.dataod.listener.observerpartener.ObserverInterface
import com.torteren.dataod.listener.observerpartener.ObserverUtils
import com.torteren.dataod.listener.observerpartener.eventmodel.EvbCheckLoadAds
import com.torteren.dataod.listener.observerpartener.eventmodel.EvbOpenFunc
import com.torteren.dataod.receiver.LanguageRvr
import com.torteren.dataod.screen.ActBase
import com.torteren.dataod.screen.ActExit
import com.torteren.dataod.screen.main.home.FragmentHome
import com.torteren.dataod.screen.main.personal.FragmentSetting
import com.torteren.dataod.screen.main.tool.FragmentTool
import com.torteren.dataod.service.NotificationListener
import com.torteren.dataod.service.NotificationUtil
import com.torteren.dataod.utils.AlarmUtils
import com.torteren.dataod.utils.Config
import com.torteren.dataod.utils.PreferenceUtils
import com.torteren.dataod.widget.CustomViewPager
import com.evrelin.data.clean.control.ConfigAllAds
import com.evrelin.data.clean.tracking.Analytic

class HomeActivity : ActBase(), ObserverInterface<Any> {
    /**
     * Variable local
     */
    private var mPagerAdapter: PagerAdapterCustomFragment? = null
    /**
     * True lets pages load native ads; it is set false whenever the activity was launched straight
     * into a function or result screen, and set back to true only by an EvbCheckLoadAds event.
     * Readable from outside, writable only here.
     */
    var isLoadAdsNative = true
        private set
    /**
     * Created once per activity instance in onCreate and released in onDestroy, where it is nulled
     * so a later onCreate builds a fresh one.
     */
    private var mLanguageReceiver: LanguageRvr? = null
    /**
     * Kept so notifyAction can ask the home page to load ads; null until initView runs.
     */
    private var mFragmentHome: FragmentHome? = null

    /**
     * Variable lang nghe bottom View thay doi => this is boolean,
     * for prevent bug change item when move viewpager.
     */
    private var mHandlePageChange = true

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Waits one second before asking for the full-screen ad; any exception from the ad loader
        // is swallowed so it cannot crash the activity.
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                ConfigAllAds.getInstance().loadFullAds(this, "ac_junk_file")
            } catch (e: Exception) {
            }
        }, 1000)
        ConfigAllAds.getInstance().cancelCountDown()
        setContentView(R.layout.activity_main)
        // Paired with removeObserver in onDestroy; until then notifyAction receives events posted
        // through ObserverUtils.
        ObserverUtils.instance.registerObserver(this)
        if (mLanguageReceiver == null) {
            mLanguageReceiver = LanguageRvr()
            mLanguageReceiver!!.onCreate(this)
        }
        // Order matters: initView creates the adapter and pager listener, initData installs the
        // tab listener that drives the pager, and initControl then selects tabs that rely on both.
        initView()
        initData()
        initControl()
        ConfigAllAds.getInstance()
            .loadBannerAds(this, findViewById<View>(R.id.ads_banner) as? ViewGroup, "ac_home")
        CleanOdApplication.getInstance().changeLanguageContext()
        NotificationListener.getInstance()?.loadCurrentNotify()
    }

    /**
     * Setting view
     */
    private fun initView() {
        window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.color_blue_header)
        // Pages are added in the order home, tools, personal, so pager positions 0, 1 and 2 match
        // the cases in onPageSelected and in the tab listener.
        mPagerAdapter = PagerAdapterCustomFragment(supportFragmentManager)
        mFragmentHome = FragmentHome.newInstance()
        if (mFragmentHome != null && mPagerAdapter != null) {
            mPagerAdapter!!.addFragment(mFragmentHome!!, getString(R.string.title_home))
        }
        val fmTool = FragmentTool.newInstance()
        if (mPagerAdapter != null) {
            mPagerAdapter!!.addFragment(fmTool, getString(R.string.title_tool))
        }
        val fmSetting = FragmentSetting.newInstance()
        if (mPagerAdapter != null) {
            mPagerAdapter!!.addFragment(fmSetting, getString(R.string.title_persional))
        }

        // Set adapter main view
        val viewPager = findViewById<CustomViewPager>(R.id.activityMain_viewpager_home)
        // With three pages this keeps all three fragments alive, so switching tabs does not
        // recreate them.
        viewPager?.offscreenPageLimit = mPagerAdapter?.count ?: 0
        viewPager?.adapter = mPagerAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Cleared before selecting the tab so the tab listener, which also fires for this
                // programmatic selection, only resets the flag instead of setting the pager
                // position again. Example: swiping to page 1 sets the flag false, selects the
                // tools tab, the listener sees false, sets it back to true and returns.
                mHandlePageChange = false
                when (position) {
                    0 -> findViewById<BottomNavigationView>(R.id.activityMain_bottom_control_view)?.selectedItemId = R.id.navigation_home
                    1 -> {
                        findViewById<BottomNavigationView>(R.id.activityMain_bottom_control_view)?.selectedItemId = R.id.navigation_tools
                        // Native ads on the tool and personal pages are requested only when those
                        // pages are selected.
                        fmTool.loadNativeAds()
                    }

                    2 -> {
                        findViewById<BottomNavigationView>(R.id.activityMain_bottom_control_view)?.selectedItemId = R.id.navigation_persional
                        fmSetting.loadNativeAds()
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // Set bottom
        findViewById<BottomNavigationView>(R.id.activityMain_bottom_control_view)?.itemIconTintList = null
    }

    /**
     * Setting bottom navigation
     */
    private fun initData() {
        // Bottom view
        findViewById<BottomNavigationView>(R.id.activityMain_bottom_control_view)?.setOnNavigationItemSelectedListener { item: MenuItem ->
            when (item.itemId) {
                R.id.navigation_home -> {
                    // A false flag means this selection came from onPageSelected; the pager is
                    // already on the right page, so only the flag is reset.
                    if (!mHandlePageChange) {
                        mHandlePageChange = true
                        return@setOnNavigationItemSelectedListener true
                    }
                    val viewPager = findViewById<CustomViewPager>(R.id.activityMain_viewpager_home)
                    viewPager?.currentItem = 0
                    return@setOnNavigationItemSelectedListener true
                }

                R.id.navigation_tools -> {
                    if (!mHandlePageChange) {
                        mHandlePageChange = true
                        return@setOnNavigationItemSelectedListener true
                    }
                    val viewPager = findViewById<CustomViewPager>(R.id.activityMain_viewpager_home)
                    viewPager?.currentItem = 1
                    return@setOnNavigationItemSelectedListener true
                }

                R.id.navigation_persional -> {
                    if (!mHandlePageChange) {
                        mHandlePageChange = true
                        return@setOnNavigationItemSelectedListener true
                    }
                    val viewPager = findViewById<CustomViewPager>(R.id.activityMain_viewpager_home)
                    viewPager?.currentItem = 2
                    return@setOnNavigationItemSelectedListener true
                }
            }
            // Any other menu id is reported as not handled.
            false
        }

        // Select home tab at start
        findViewById<BottomNavigationView>(R.id.activityMain_bottom_control_view)?.selectedItemId = R.id.navigation_home
    }

    /**
     * Control
     */
    private fun initControl() {
        // Case 1: clean complete
        val keyResult = intent.getIntExtra("data open result screen", 0)
        // Cases are tried in order and the first extra that maps to a function wins; a missing int
        // extra reads as 0, and when getFunctionById yields null the next case is tried.
        val function = Config.getFunctionById(keyResult)
        if (function != null) {
            isLoadAdsNative = false
            openScreenResult(function)
            return
        }

        // Case 2: open function
        val key = intent.getIntExtra("data open function", 0)
        val funcIntent = Config.getFunctionById(key)
        if (funcIntent != null) {
            // Clean, boost and security tools switch to the tools tab, SETTING to the personal
            // tab, and anything else stays on home; the function screen opens in each subcase.
            if (Config.LST_TOOL_CLEAN_BOOST.contains(funcIntent) || Config.LST_TOOL_SECURITY.contains(funcIntent)) {
                findViewById<BottomNavigationView>(R.id.activityMain_bottom_control_view)?.selectedItemId = R.id.navigation_tools
            } else if (funcIntent === Config.FUNCTION.SETTING) {
                findViewById<BottomNavigationView>(R.id.activityMain_bottom_control_view)?.selectedItemId = R.id.navigation_persional
            }
            isLoadAdsNative = false
            openScreenFunction(funcIntent)
            return
        }

        // Case 3: alarm open function
        val keyAlarm = intent.getIntExtra("alarm open funtion", 0)
        val alarmFuncIntent = Config.getFunctionById(keyAlarm)
        if (alarmFuncIntent != null) {
            isLoadAdsNative = false
            openScreenFunction(alarmFuncIntent)
            // For these three alarms the matching notification is cancelled and the alarm is
            // stored and rescheduled with 7200000 ms, that is two hours; JUNK_FILES only logs and
            // cancels its notification.
            if (alarmFuncIntent === Config.FUNCTION.PHONE_BOOST) {
                Analytic.logNotifySpecial(
                    this@HomeActivity,
                    "notifi_alarm",
                    "phone_booster",
                    "click"
                )
                NotificationUtil.getInstance()?.cancelNotificationClean(10004)
                PreferenceUtils.setTimeAlarmPhoneBoost(7200000L)
                AlarmUtils.setAlarm(this@HomeActivity, "alarm phone boost", 7200000L)
            } else if (alarmFuncIntent === Config.FUNCTION.CPU_COOLER) {
                Analytic.logNotifySpecial(
                    this@HomeActivity,
                    "notifi_alarm",
                    "cpu_cooler_hot",
                    "click"
                )
                NotificationUtil.getInstance()?.cancelNotificationClean(10005)
                PreferenceUtils.setTimeAlarmCpuCooler(7200000L)
                AlarmUtils.setAlarm(this@HomeActivity, "alarm cpu cooler", 7200000L)
            } else if (alarmFuncIntent === Config.FUNCTION.POWER_SAVING) {
                Analytic.logNotifySpecial(
                    this@HomeActivity,
                    "notifi_alarm",
                    "battery_save",
                    "click"
                )
                NotificationUtil.getInstance()?.cancelNotificationClean(10006)
                PreferenceUtils.setTimeAlarmBatterySave(7200000L)
                AlarmUtils.setAlarm(this@HomeActivity, "alarm battery save", 7200000L)
            } else if (alarmFuncIntent === Config.FUNCTION.JUNK_FILES) {
                Analytic.logNotifySpecial(
                    this@HomeActivity,
                    "notifi_alarm",
                    "junk_file",
                    "click"
                )
                NotificationUtil.getInstance()?.cancelNotificationClean(10007)
            }
            return
        }

        // Case 4: result deep clean data
        val openDeepCleanResult = intent.getBooleanExtra("result deep clean data", false)
        if (openDeepCleanResult) {
            findViewById<BottomNavigationView>(R.id.activityMain_bottom_control_view)?.selectedItemId = R.id.navigation_tools
            isLoadAdsNative = false
            openScreenResult(Config.FUNCTION.DEEP_CLEAN)
        }
    }

    /**
     * reload banner ads when resume activity
     */
    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate loaded the banner
        // into the same ads_banner container.
        ConfigAllAds.getInstance().reloadIronBanner(this, findViewById<View>(R.id.ads_banner) as? ViewGroup, "ac_home")
    }

    override fun onDestroy() {
        ConfigAllAds.getInstance().saveAdsList(this)
        UtilsGetTotalRam.getInstance().resetCallBack()
        ObserverUtils.instance.removeObserver(this)
        mLanguageReceiver?.onDestroy(this)
        mLanguageReceiver = null
        super.onDestroy()
    }

    /**
     * Action observer
     */
    override fun notifyAction(action: Any) {
        if (action is EvbOpenFunc) {
            openScreenFunction(action.mFunction)
        }
        if (action is EvbCheckLoadAds) {
            isLoadAdsNative = true
            // Home ads are requested only once initView has created the fragment; before that the
            // event only sets the flag.
            mFragmentHome?.let {
                mFragmentHome?.loadAds()
            }
        }
    }

    override fun onBackPressed() {
        // Back on the tools or personal page first returns to home; selecting the tab moves the
        // pager through the tab listener.
        if (findViewById<CustomViewPager>(R.id.activityMain_viewpager_home)?.currentItem != 0) {
            findViewById<BottomNavigationView>(R.id.activityMain_bottom_control_view)?.selectedItemId = R.id.navigation_home
        } else {
            // On the home page back leads to exit: if a full-screen ad is available it is shown
            // first, otherwise ExitAppDialog is shown and exits through its callback.
            ConfigAllAds.getInstance().hasExistFullAds({
                ConfigAllAds.getInstance().showExitFullAds(this, {
                    // After the ad closes, a destroyed activity exits directly; otherwise the
                    // thank-you screen starts, which itself exits the app after two seconds.
                    if (isDestroyed) {
                        ActExit.exitApplicationAndRemoveFromRecent(this)
                    } else {
                        val intent = Intent(this@HomeActivity, ActThankYou::class.java)
                        startActivity(intent)
                    }
                }, {
                    // The second callback passed to showExitFullAds exits straight away without
                    // the thank-you screen.
                    ActExit.exitApplicationAndRemoveFromRecent(this)
                })
            }, {
                val dialog = ExitAppDialog.getInstance {
                    ActExit.exitApplicationAndRemoveFromRecent(this)
                }
                dialog.show(supportFragmentManager, null)
            })
        }
    }

    /**
     * Returns null if called before initView has created the home fragment.
     */
    fun getHomeFragment(): FragmentHome? {
        return mFragmentHome
    }
}
