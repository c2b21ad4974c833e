/*
 * Sends Firebase Analytics events for screens, notifications, the splash screen and ad outcomes,
 * each method building a Bundle and logging it under a fixed event name. The screen and
 * notification methods take a nullable Context, write a debug line under the tag phone_clean_tag,
 * and add a status_internet flag from CleanTool.isNetworkConnected. When their context is null, no
 * FirebaseAnalytics instance is made and the event is dropped. The error, debug and crash methods
 * take their Context from MyAdsApp.context() instead, so the application must be set up before
 * they run. Every method catches Exception and only prints its stack trace, so a failed send never
 * reaches the caller.
 */
package com.evrelin.data.clean.tracking

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrelin.data.clean.MyAdsApp
import com.evrelin.data.clean.utils.CleanTool

/**
 * Holds no state: each call fetches the FirebaseAnalytics instance again, so the methods can be
 * called in any order.
 */
object Analytic {


    /**
     * Logs the event home_fragment with function_name and status_internet; the tool and setting
     * variants below differ only in the event name they send.
     */
    fun logEventHomeFragment(context: Context?, function_name: String) {
        try {
            Log.d("phone_clean_tag", "logEventHomeFragment: $function_name")
            // A null context gives a null instance, so the safe call on logEvent below skips
            // sending, while the network check and Bundle are still built.
            val firebaseAnalytics = if (context == null) null else FirebaseAnalytics.getInstance(context)
            val status = CleanTool.isNetworkConnected(context)
            val bundle = Bundle()
            bundle.putBoolean("status_internet", status)
            bundle.putString("function_name", function_name)
            firebaseAnalytics?.logEvent("home_fragment", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
     fun logEventToolFragment(context: Context?, function_name: String) {
        try {
            Log.d("phone_clean_tag", "logEventToolFragment: $function_name")
            val firebaseAnalytics = if (context == null) null else FirebaseAnalytics.getInstance(context)
            val status = CleanTool.isNetworkConnected(context)
            val bundle = Bundle()
            bundle.putBoolean("status_internet", status)
            bundle.putString("function_name", function_name)
            firebaseAnalytics?.logEvent("tool_fragment", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
     fun logEventSettingFragment(context: Context?, function_name: String) {
        try {
            Log.d("phone_clean_tag", "logEventSettingFragment: $function_name")
            val firebaseAnalytics = if (context == null) null else FirebaseAnalytics.getInstance(context)
            val status = CleanTool.isNetworkConnected(context)
            val bundle = Bundle()
            bundle.putBoolean("status_internet", status)
            bundle.putString("function_name", function_name)
            firebaseAnalytics?.logEvent("setting_fragment", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
     /**
      * statusFlurry is sent as status_load_flurry beside the caller-given origin in from, under
      * the event splash_screen.
      */
     fun logSplashActivity(context: Context?, from: String, statusFlurry: Boolean) {
        try {
            Log.d("phone_clean_tag", "logSplashActivity: $from")
            val firebaseAnalytics = if (context == null) null else FirebaseAnalytics.getInstance(context)
            val status = CleanTool.isNetworkConnected(context)
            val bundle = Bundle()
            bundle.putString("from", from)
            bundle.putBoolean("status_load_flurry", statusFlurry)
            bundle.putBoolean("status_internet", status)
            firebaseAnalytics?.logEvent("splash_screen", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
     /**
      * time_millis records System.currentTimeMillis() at the moment of the call, on top of the
      * same fields the screen events send.
      */
     fun logNotifyDefault(context: Context?, function_name: String) {
        try {
            Log.d("phone_clean_tag", "logNotifyDefault: $function_name")
            val firebaseAnalytics = if (context == null) null else FirebaseAnalytics.getInstance(context)
            val status = CleanTool.isNetworkConnected(context)
            val bundle = Bundle()
            bundle.putBoolean("status_internet", status)
            bundle.putString("function_name", function_name)
            bundle.putLong("time_millis", System.currentTimeMillis())
            firebaseAnalytics?.logEvent("notify_default", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
     fun logNotifySpecial(context: Context?, function_name: String, detail: String, status: String?) {
        try {
            Log.d("phone_clean_tag", "logNotifySpecial: $function_name")
            val firebaseAnalytics = if (context == null) null else FirebaseAnalytics.getInstance(context)
            val statusInternet = CleanTool.isNetworkConnected(context)
            val bundle = Bundle()
            bundle.putBoolean("status_internet", statusInternet)
            // Joins name and detail with @, so function_name "open" with detail "morning" sends
            // "open@morning".
            bundle.putString("function_name", "$function_name@$detail")
            // status may be null; Bundle.putString stores a null value without failing.
            bundle.putString("status", status)
            bundle.putLong("time_millis", System.currentTimeMillis())
            firebaseAnalytics?.logEvent("notify_calander", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * These three reporters take the Context from MyAdsApp.context() rather than a parameter,
     * which lets LoggerAds call them with only a message; message may be null and is stored as
     * given.
     */
    fun logErrorFunction(message: String?) {
        try {
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyAdsApp.context())
            val bundle = Bundle()
            bundle.putString("error_message", message)
            mFirebaseAnalytics.logEvent("ads_error", bundle)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    fun logDebugFunction(message: String?) {
        try {
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyAdsApp.context())
            val bundle = Bundle()
            bundle.putString("error_debug", message)
            mFirebaseAnalytics.logEvent("ads_debug", bundle)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun logCrashFunction(message: String?) {
        try {
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyAdsApp.context())
            val bundle = Bundle()
            bundle.putString("crash_message", message)
            mFirebaseAnalytics.logEvent("crash_error", bundle)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses action as the parameter key and param@type as its value, so action "click", param
     * "banner" and type "admob" send click = "banner@admob". A null name becomes an empty event
     * name, and no network flag or debug line is added.
     */
    fun logEventAds(context: Context?, name: String?, action: String?, type: String, param: String) {
        try {
            val firebaseAnalytics: FirebaseAnalytics? = if (context == null) null else FirebaseAnalytics.getInstance(context)
            val bundle = Bundle()
            bundle.putString(action, param + "@" + type)
            firebaseAnalytics?.logEvent(name ?: "", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }




}
