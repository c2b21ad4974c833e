/*
 * Keeps one process-wide object that starts the AppLovin SDK and forwards activity resume and
 * pause to IronSource; initApplication must run before context().
 */
package com.evrelin.data.clean

import android.app.Activity
import android.app.Application
import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.ironsource.mediationsdk.IronSource

class MyAdsApp {

    private lateinit var mApplication: Application

    fun initApplication(application: Application) {
        this.mApplication = application
        // Sets the mediation provider before initializeSdk starts; the completion callback does
        // nothing.
        AppLovinSdk.getInstance(application).setMediationProvider("max")
        AppLovinSdk.initializeSdk(application) {}
    }

    fun onResume(activity: Activity) {
        IronSource.onResume(activity)
    }

    fun onPause(activity: Activity) {
        IronSource.onPause(activity)
    }

    companion object {
        const val MY_TAG = "phone_clean_tag"

        private lateinit var instance: MyAdsApp

        /**
         * Synchronized so concurrent first calls create only one instance.
         */
        @Synchronized
        fun getInstance(): MyAdsApp {

            if (!::instance.isInitialized) {
                instance = MyAdsApp()
                return instance
            }

            return instance
        }

        /**
         * Throws UninitializedPropertyAccessException if initApplication has not yet stored an
         * Application.
         */
        fun context(): Context {
            return getInstance().mApplication.applicationContext
        }

    }


}
