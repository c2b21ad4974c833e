/*
 * Explains a permission or system setting to the user before the caller goes on, picking the
 * message from the name passed to getInstance. getInstance stores that name and a SuccessListener
 * on a new fragment. show then commits the fragment at once, and onCreateDialog builds the view
 * and wires the action button, which calls onSuccess and then dismisses. If showing or styling the
 * dialog throws, onSuccess is still called, so the caller's flow continues without the dialog.
 */
package com.torteren.dataod.dialog

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.torteren.dataod.R
import com.evrelin.data.clean.utils.LoggerAds
import kotlinx.android.synthetic.main.dialog_ask_permission.view.*
import kotlin.jvm.JvmStatic

class AskPermissionDialog : DialogFragment() {
    private var permissionName: String? = null
    private var mSuccessListener: SuccessListener? = null

    /**
     * The class's simple name replaces the caller's tag, so at most one copy is attached to a
     * manager. commitNowAllowingStateLoss adds the fragment synchronously even when state has
     * already been saved. If the transaction still throws IllegalStateException, the listener is
     * told to proceed as if the user had confirmed, and the message is passed to LoggerAds.d.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val tagName = javaClass.simpleName
        if (manager.findFragmentByTag(tagName) == null) {
            try {
                val fragmentTransaction: FragmentTransaction = manager.beginTransaction()
                fragmentTransaction.add(this, tagName)
                fragmentTransaction.commitNowAllowingStateLoss()
            } catch (e: IllegalStateException) {
                mSuccessListener?.onSuccess()
                LoggerAds.d("show: " + e.message)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_ask_permission, null)
        builder.setView(view)
        initView(view)
        return builder.create()
    }

    override fun onStart() {
        // Any exception raised while starting or styling the window is caught here and handled the
        // same way as a failed show: onSuccess runs and the message is logged.
        try {
            super.onStart()
            dialog?.apply {
                val window = dialog?.window
                val lp = window?.attributes
                lp?.dimAmount = 0.7f
                lp?.flags = lp?.flags?.or(WindowManager.LayoutParams.FLAG_DIM_BEHIND)!!
                lp?.flags = lp?.flags?.or(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)!!
                window?.attributes = lp
                setCancelable(true)
                setCanceledOnTouchOutside(true)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        } catch (e: java.lang.Exception) {
            mSuccessListener?.onSuccess()
            LoggerAds.d("onStart: " + e.message)
        }
    }


    @SuppressLint("InflateParams")
    private fun initView(mView: View) {

        // onSuccess runs before the dismiss, while the dialog is still attached. The state-loss
        // variant of dismiss avoids an exception when state has already been saved.
        mView?.dialogAskPer_tv_action_1?.setOnClickListener {
            this.mSuccessListener?.onSuccess()
            dismissAllowingStateLoss()
        }


        // The name is compared by equality against Settings action strings and one Manifest
        // permission. A null name, or one that matches none of them, leaves the content text as
        // the layout defines it.
        if (permissionName == Settings.ACTION_MANAGE_OVERLAY_PERMISSION) {
            mView?.dialogAskPer_tv_content?.text = getString(R.string.overlay_permission)
        } else if (permissionName == Settings.ACTION_ACCESSIBILITY_SETTINGS) {
            mView?.dialogAskPer_tv_content?.text = getString(R.string.accessibility_setting_permission)
        } else if (permissionName == Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS) {
            mView?.dialogAskPer_tv_content?.text = getString(R.string.listen_notification_permission)
        } else if (permissionName == Settings.ACTION_MANAGE_WRITE_SETTINGS) {
            mView?.dialogAskPer_tv_content?.text = getString(R.string.write_setting_permission)
        } else if(permissionName == Settings.ACTION_USAGE_ACCESS_SETTINGS){
            mView?.dialogAskPer_tv_content?.text = getString(R.string.grant_app_permission)
        }
        else if(permissionName == Manifest.permission.READ_EXTERNAL_STORAGE){
            mView?.dialogAskPer_tv_content?.text = getString(R.string.external_storage_permission)
        }



    }

    /**
     * Tells the caller to proceed, either from the action button or after show or onStart fails.
     */
    interface SuccessListener {
        fun onSuccess()
    }

    companion object {
        /**
         * Both fields are set before the fragment is shown. This order matters because initView
         * reads permissionName when onCreateDialog runs.
         */
        @JvmStatic
        fun getInstance(permissionName: String?, mSuccessListener: SuccessListener?): AskPermissionDialog {
            val dialog = AskPermissionDialog()
            dialog.mSuccessListener = mSuccessListener
            dialog.permissionName = permissionName
            return dialog
        }
    }
}
