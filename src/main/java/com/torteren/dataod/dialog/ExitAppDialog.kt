/*
 * Shows an exit confirmation dialog whose Exit button runs a caller-supplied callback and whose
 * Cancel button closes it, while a native ad is requested for a slot in the same layout.
 * getInstance stores the callback, onCreateDialog inflates the layout and calls initView to wire
 * the buttons and start the ad request, and onStart styles the window. The mOnDismiss flag is
 * shared by both buttons, onDismiss and the ad closure. It keeps an ad from being inserted after
 * the user has acted or the dialog has gone.
 */
package com.torteren.dataod.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.torteren.dataod.R
import com.evrelin.data.clean.control.ConfigAllAds

import kotlin.jvm.JvmStatic

class ExitAppDialog : DialogFragment() {
    /**
     * Once true it stays true, and the ad closure checks it before inserting anything into the
     * layout.
     */
    private var mOnDismiss = false

    companion object {
        @JvmStatic
        fun getInstance(actionExit: (() -> Unit)?): ExitAppDialog {
            val dialog = ExitAppDialog()
            // The callback is held only in a field, not in fragment arguments, so it is not
            // restored if the system recreates the fragment.
            dialog.action = actionExit
            return dialog
        }
    }

    private var action: (() -> Unit)? = null

    override fun show(manager: FragmentManager, tag: String?) {
        // The class name is used as the tag and the passed tag is ignored, so a second show while
        // an instance is attached does nothing.
        if (manager.findFragmentByTag(javaClass.simpleName) == null) {
            super.show(manager, javaClass.simpleName)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_exit_app, null)
        builder.setView(view)
        // Listeners and the ad request are set up on this view before the dialog is built from it.
        initView(view)
        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            val window = it.window
            val params = window?.attributes
            // A dim amount of 0.7 darkens the content behind the dialog to 70%, but only because
            // FLAG_DIM_BEHIND is added next.
            params?.dimAmount = 0.7F
            params?.apply {
                flags = flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            }
            params?.apply {
                flags = flags or WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            }
            window?.attributes = params
            it.setCancelable(true)
            it.setCanceledOnTouchOutside(true)
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

    }

    override fun onDismiss(dialog: DialogInterface) {
        // The flag is set before the superclass runs, so an ad callback that arrives later sees
        // it.
        mOnDismiss = true
        super.onDismiss(dialog)
    }

    private fun initView(mView: View) {
        mView.findViewById<TextView>(R.id.dialogAskPer_tv_exit)?.setOnClickListener {
            mOnDismiss = true
            // Exit only runs the action and does not dismiss the dialog itself.
            action?.invoke()
        }

        mView.findViewById<TextView>(R.id.dialogAskPer_tv_cancel)?.setOnClickListener {
            mOnDismiss = true
            dismissAllowingStateLoss()
        }

        activity?.let { mActivity ->
            // Runs once: whichever comes first, the ad load callback or the 3 s timeout, replaces it with a no-op
            var showAds: () -> Unit = {
                activity?.apply {
                    if (!mOnDismiss) {
                        ConfigAllAds.getInstance().showNativeExitAds(
                            this,
                            mView.findViewById<View>(R.id.dialogExit_nativeAds) as ViewGroup,
                            "ac_home"
                        ) {
                            // This callback given to showNativeExitAds hides the ad container and
                            // shows the exit image in its place.
                            mView.findViewById<View>(R.id.dialogExit_nativeAds)?.visibility = View.GONE
                            mView.findViewById<ImageView>(R.id.dialogExit_imgExit)?.visibility = View.VISIBLE
                        }
                    }

                }
            }
            ConfigAllAds.getInstance().loadNativeExitAds(
                mActivity,
                "ac_home"
            ) {
                showAds.invoke()
                showAds = {}
            }

            // If the load callback has not fired within 3000 ms, the show step runs anyway on the
            // main thread.
            Handler(Looper.getMainLooper()).postDelayed({
                showAds.invoke()
                showAds = {}
            }, 3000)
        }
    }
}
