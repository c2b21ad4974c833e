/*
 * Application that wraps its context in the saved locale, sets up crash handling, ads and the
 * cleaner module, and records the install time once. attachBaseContext runs first and sets
 * mContext; onCreate may replace it with a localized application context before passing it to
 * UtilSp, and changeLanguageContext repeats this on demand. Activities register and unregister in
 * a shared list whose last entry counts as the top. A process lifecycle observer keeps
 * mIsOnForeground in step with start, resume and stop events.
 */
package com.torteren.dataod

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import cat.ereza.customactivityoncrash.config.CaocConfig

import com.selmevio.cleaner.MyDupApp
import com.torteren.dataod.lock.activities.lock.ActGestureUnlockLock
import com.torteren.dataod.lock.utils.UtilSp
import com.torteren.dataod.screen.ActBase
import com.torteren.dataod.screen.CustomCrashActivity
import com.torteren.dataod.screen.main.HomeActivity
import com.torteren.dataod.utils.ContextUtils
import com.torteren.dataod.utils.PreferenceUtils
import com.evrelin.data.clean.MyAdsApp
import com.evrelin.data.clean.utils.LoggerAds

import org.litepal.LitePalApplication

class CleanOdApplication : LitePalApplication(), LifecycleObserver {
    private lateinit var mContext: Context

    /**
     * Starts true because the observer is only registered at the end of onCreate; only ON_STOP
     * sets it false, and ON_START or ON_RESUME set it back.
     */
    var mIsOnForeground = true
    override fun onCreate() {
        super.onCreate()

        try {
            val config: CaocConfig = CustomActivityOnCrash.getConfig()
            config.setErrorActivityClass(CustomCrashActivity::class.java)
        } catch (e: Exception) {
            LoggerAds.e("onCreate MyCleanApp" + e.stackTraceToString())
        }

        // Must run before getLanguage and the install-time check below read preferences.
        PreferenceUtils.init(this)
        val mLanguage: String? =
            PreferenceUtils.getLanguage()
        if (mLanguage != null) {
            mContext =
                applicationContext?.let { ContextUtils.updateLocale(it, mLanguage) }?.applicationContext
                    ?: applicationContext
        }

        instance = this

        MyAdsApp.getInstance().initApplication(this)

        MyDupApp().initApplication(this)

        // Zero means no install time is stored yet, so the first launch stores the current time
        // and later launches keep it.
        if (PreferenceUtils.getTimeInstallApp() == 0L) {
            PreferenceUtils.setTimeInstallApp(System.currentTimeMillis())
        }

        UtilSp.getInstance().init(mContext)

        activityList = ArrayList()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)


    }

    companion object {
        private var instance: CleanOdApplication? = null

        /**
         * Return a singleton instance of CleanOdApplication.
         */
        @Synchronized
        fun getInstance(): CleanOdApplication {
            if (instance == null) {
                instance = CleanOdApplication()
            }
            return instance!!
        }

        /**
         * Gets the application Context.
         *
         * @return ApplicationContext
         */
        fun context(): Context {
            // mContext is lateinit, so reading it before attachBaseContext or onCreate has
            // assigned it throws UninitializedPropertyAccessException.
            return getInstance().mContext
        }

        // danh sách các activity để quản lí
        private var activityList: MutableList<ActBase>? = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onAppPause() {
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        // App in background

        mIsOnForeground = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        // App in foreground

        mIsOnForeground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAppResume() {

        // App in foreground

        mIsOnForeground = true


    }

    override fun attachBaseContext(base: Context?) {
        var context = base
        val mLanguage: String? =
            PreferenceUtils.getLanguage()
        if (mLanguage != null) {
            // If the localized wrapper yields no application context, the unchanged base is kept.
            context = context?.let { ContextUtils.updateLocale(it, mLanguage) }?.applicationContext
                ?: context
        }
        if (context != null) {
            mContext = context
        }
        // The possibly localized context becomes the Application's base, so resources resolved
        // through it follow the saved language.
        super.attachBaseContext(context)
    }


    fun doForCreate(activity: ActBase) {
        activityList?.add(activity)
    }


    // khi bất kì activity nào  bị destroy
    // hoặc đã finish xong
    fun doForFinish(activity: ActBase) {
        activityList?.remove(activity)
    }


    // lấy ra đối tượng activity trên cùng trong danh sách
    fun getTopActivity(): ActBase? {

        return if (activityList.isNullOrEmpty()) {
            null
        } else {
            // The last index is the most recently registered activity still listed; with three
            // entries, index 2 is returned.
            activityList?.getOrNull((activityList?.size ?: 0) - 1)
        }


    }



    // clear all activity
    fun clearAllActivity() {
        // Every activity except the gesture unlock screen gets clear(), and then the list is
        // emptied anyway, so the unlock screen is no longer tracked either.
        activityList?.forEach { activity ->
            if (activity !is ActGestureUnlockLock) {
                activity.clear()
            }
        }
        activityList?.clear()
    }


    fun getActivityList(): MutableList<ActBase>? {
        return activityList
    }

    fun clearAllActivityUnlessMain() {
        // HomeActivity is spared from clear() but is still dropped from the list by the clear
        // below.
        activityList?.forEach { activity ->
            if (activity !is HomeActivity) {
                activity.clear()
            }
        }
        activityList?.clear()
    }

    // change language
    fun changeLanguageContext() {
        val mLanguage: String? =
            PreferenceUtils.getLanguage()
        // Rebuilds mContext from the current one using the saved language; a null language or a
        // null application context leaves it unchanged.
        mContext =
            if (mLanguage != null) ContextUtils.updateLocale(
                mContext,
                mLanguage
            ).applicationContext ?: mContext else mContext
    }
}
