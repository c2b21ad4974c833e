/*
 * Shows a full-width rating sheet at the bottom of the screen and hands the chosen star count to a
 * caller-supplied callback when Submit is tapped. getInstance stores the callback, onCreateDialog
 * inflates the layout and wires Submit, and onStart pins the window to the bottom. show uses the
 * class name as the tag, so a second show while one instance is attached is skipped.
 */
package com.torteren.dataod.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.torteren.dataod.R

import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

class RateAppDialog : DialogFragment() {

    companion object {
        @JvmStatic
        fun getInstance(action: ((Int) -> Unit)?): RateAppDialog {
            val dialog = RateAppDialog()
            dialog.action = action
            return dialog
        }
    }

    private var action: ((Int) -> Unit)? = null

    override fun show(manager: FragmentManager, tag: String?) {
        // The passed tag is ignored, and nothing is shown if a fragment with this class name
        // already exists.
        if (manager.findFragmentByTag(javaClass.simpleName) == null) {
            super.show(manager, javaClass.simpleName)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Sets the window's enter and exit animation style before the content view is created.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_rate_app, null)
        builder.setView(view)
        initView(view)
        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            val window = it.window
            val params = window?.attributes
            window?.attributes = params
            it.setCancelable(true)
            // Bottom gravity with the MATCH_PARENT width set below gives a full-width sheet whose
            // height follows its content.
            window?.setGravity(Gravity.BOTTOM)
            it.setCanceledOnTouchOutside(true)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

    }

    private fun initView(mView: View) {
        mView.findViewById<TextView>(R.id.dialogRate_tv_submit)?.setOnClickListener {
            // The float rating is rounded to the nearest integer, so 3.5 gives 4 and 2.4 gives 2,
            // and 5 is sent if the rating bar is not found.
            action?.invoke(mView.findViewById<RatingBar?>(R.id.dialogRate_rating)?.rating?.roundToInt() ?: 5)
            // Dismisses only after the callback has run.
            dismiss()
        }
    }
}
