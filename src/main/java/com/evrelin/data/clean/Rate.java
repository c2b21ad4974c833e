/*
 * Decides whether to show a rating dialog. It shows a RateApp dialog, built from the feedback
 * email and title strings and animated with DialogTheme, only when a network connection is
 * available and the default preference "Show_rate" is not true. Otherwise the first overload
 * finishes the calling activity, and the second runs the caller's OnResult callback instead. Any
 * exception during the check or setup takes that same fallback.
 */
package com.evrelin.data.clean;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evrelin.data.clean.utils.UtilsApp;
import com.sdkad.controlads.R;

public class Rate {

    /**
     * The context must be an Activity, since every fallback path casts it in order to finish it.
     */
    public static void Show(final Context context) {
        try {
            if (UtilsApp.isConnectionAvailable(context)) {
                SharedPreferences mShared = PreferenceManager.getDefaultSharedPreferences(context);
                // A missing key reads as false, so the dialog keeps appearing until the preference
                // is stored as true.
                if (!mShared.getBoolean("Show_rate", false)) {
                    RateApp alertDialog = new RateApp(
                            context,
                            context.getString(R.string.email_feedback),
                            context.getString(R.string.Title_email)
                    );
                    // The animation style is written into the window attributes before show(), so
                    // it is in place when the window appears.
                    alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                    alertDialog.show();
                } else {
                    ((Activity) context).finish();
                }
            } else {
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ((Activity) context).finish();
        }
    }

    /**
     * Makes the same decision as the one-argument form but never finishes the activity itself. On
     * the dialog path the callback goes to RateApp, and otherwise it is called here, so the caller
     * continues from one point; mResult may be null.
     */
    public static void Show(final Context context, final OnResult mResult) {
        try {
            if (UtilsApp.isConnectionAvailable(context)) {
                SharedPreferences mShared = PreferenceManager.getDefaultSharedPreferences(context);
                if (!mShared.getBoolean("Show_rate", false)) {
                    RateApp alertDialog = new RateApp(
                            context,
                            context.getString(R.string.email_feedback),
                            context.getString(R.string.Title_email),
                            mResult
                    );
                    alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                    alertDialog.show();
                } else {
                    if (mResult != null) {
                        mResult.callActionAfter();
                    }
                }
            } else {
                if (mResult != null) {
                    mResult.callActionAfter();
                }
            }
        } catch (Exception e) {
            // The failure is only logged, and the caller still continues through the callback.
            e.printStackTrace();

            if (mResult != null) {
                mResult.callActionAfter();
            }
        }
    }

    public interface OnResult {
        void callActionAfter();
    }
}
