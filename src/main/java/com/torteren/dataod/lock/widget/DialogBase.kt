/*
 * Base for dialog fragments that wrap a subclass layout in an AlertDialog, size its window as a
 * share of screen width and animate it in and out. onCreateDialog inflates the layout, caches
 * display metrics and passes the view to init. onStart then sizes the window from those metrics
 * and starts the enter animation. dismiss plays the exit animation first and closes through
 * superDismiss only when it ends or is cancelled.
 */
package com.torteren.dataod.lock.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.evrelin.data.clean.utils.LoggerAds

/**
 * 各种 DialogFragment 的封装
 */
abstract class DialogBase : DialogFragment() {

    protected var width: Int = 0
    private var dm: DisplayMetrics? = null
    private var widthScale: Float = 1f
    private var enterAnim: AnimatorSet? = null
    private var exitAnim: AnimatorSet? = null

    var onDismissListener: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(getContentViewId(), null)
        builder.setView(view)
        // Cached for onStart, which runs later and needs the screen width.
        dm = context?.resources?.displayMetrics
        init(view)

        return builder.create()
    }

    protected abstract fun getContentViewId(): Int

    protected abstract fun setWidthScale(): Float

    protected abstract fun setEnterAnim(): AnimatorSet?

    protected abstract fun setExitAnim(): AnimatorSet?

    protected abstract fun init(view: View)

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke()
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        widthScale = setWidthScale()
        // A scale of 0 means wrap content; otherwise, for example, 0.8 on a 1080-pixel-wide screen
        // gives 864 pixels.
        width = if (widthScale == 0f) {
            ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            ((dm?.widthPixels ?: 1) * widthScale).toInt()
        }
        val lp = window?.attributes
        lp?.width = width
        window?.attributes = lp
        enterAnim = setEnterAnim()
        enterAnim?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            // Cancelling the enter animation closes the dialog at once, without the exit
            // animation.
            override fun onAnimationCancel(animation: Animator) {
                superDismiss()
            }

            override fun onAnimationStart(animation: Animator) {}
        })
        enterAnim?.start()
    }

    override fun dismiss() {
        exitAnim = setExitAnim()
        // With no exit animation the dialog closes immediately.
        if (exitAnim == null) {
            superDismiss()
            return
        }
        exitAnim?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                superDismiss()
            }

            override fun onAnimationCancel(animation: Animator) {
                superDismiss()
            }

            override fun onAnimationStart(animation: Animator) {}
        })
        exitAnim?.start()
    }

    fun superDismiss() {
        // Calls the base dismiss directly so the animated override is not entered again.
        super.dismiss()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        val tagV = javaClass.simpleName
        // The tag argument is ignored and the class simple name is used instead, so showing the
        // same dialog class while one is already attached does nothing.
        if (manager.findFragmentByTag(tagV) == null) {
            try {
                val ft = manager.beginTransaction()
                ft.add(this, tagV)
                // An IllegalStateException from the transaction is only logged.
                ft.commitAllowingStateLoss()
            } catch (e: IllegalStateException) {
                LoggerAds.d("show: ${e.message}")
            }
        }
    }
}
