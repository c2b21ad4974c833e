package com.evrelin.data.clean

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Window
import android.widget.Button
import android.widget.RatingBar
import com.evrelin.data.clean.utils.UtilsApp
import com.sdkad.controlads.R

/**
 * The rate-us dialog of Rate.Show. A rating of 4 or 5 opens the store page, a lower one a feedback
 * mail; either way "Show_rate" is saved so the dialog is not offered again. On close it runs
 * mResult, or without one finishes the activity that showed it.
 */
class RateApp @JvmOverloads constructor(
    context: Context,
    private val emailFeedback: String,
    private val titleEmail: String,
    private val mResult: Rate.OnResult? = null
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.ads_dialog_rate)
        // Only taps by the user count, so a rating set in code never opens the store or the mail.
        findViewById<RatingBar>(R.id.rateApp_ratingBar)?.setOnRatingBarChangeListener { _, rating, fromUser ->
            if (fromUser) onRated(rating)
        }
        findViewById<Button>(R.id.rateApp_btnLater)?.setOnClickListener { dismiss() }
        // This runs after Later and after a rating alike, because onRated also ends in dismiss().
        setOnDismissListener {
            if (mResult != null) mResult.callActionAfter() else (context as? Activity)?.finish()
        }
    }

    private fun onRated(rating: Float) {
        // The flag is saved whichever way the user rated.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("Show_rate", true).apply()
        (context as? Activity)?.let {
            // rating is a Float, so 3.5 stars goes to the mail and 4.0 to the store.
            if (rating >= 4) UtilsApp.openStore(it, it.packageName) else UtilsApp.sendMail(it, emailFeedback, titleEmail)
        }
        dismiss()
    }
}
