/*
 * Shows a dialog that lists two shortcut entries, game booster and clean phone, and passes the
 * entry chosen through the adapter's action callback to Utils.createShortcut. onCreateDialog
 * inflates the layout and wires it through initView before the AlertDialog is built. onStart then
 * styles the window, because the window only exists once the dialog has been created.
 */
package com.torteren.dataod.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.torteren.dataod.CleanOdApplication
import com.torteren.dataod.R
import com.torteren.dataod.adapter.AdapterAddShortcut
import com.torteren.dataod.model.ActivityType
import com.torteren.dataod.model.ShortcutDto
import com.torteren.dataod.utils.Utils
import kotlinx.android.synthetic.main.dialog_add_shortcut.view.*

class AddShortcutDialog : DialogFragment() {


    // The caller's tag is ignored and the class's simple name is used in its place, so calling
    // show again on the same manager while one copy is attached does nothing.
    override fun show(manager: FragmentManager, tag: String?) {
        val tagName = javaClass.simpleName
        if (manager.findFragmentByTag(tagName) == null) {
            super.show(manager, tagName)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_add_shortcut, null)
        builder.setView(view)
        initView(view)
        return builder.create()
    }

    // Dimming the background to 0.7 and clearing the background drawable need the created window,
    // so they happen here rather than in onCreateDialog.
    override fun onStart() {
        super.onStart()
        dialog?.apply {
            val window = dialog?.window
            val lp = window?.attributes
            lp?.dimAmount = 0.7f
            // Flags are OR-ed into the existing value so the flags the window already has are
            // kept.
            lp?.flags = lp?.flags?.or(WindowManager.LayoutParams.FLAG_DIM_BEHIND)!!
            lp?.flags = lp?.flags?.or(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)!!
            window?.attributes = lp
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }


    @SuppressLint("InflateParams")
    private fun initView(mView: View?) {
        val listData = arrayListOf<ShortcutDto>(
                ShortcutDto(
                        Utils.getStringRes(context, R.string.game_booster),
                        R.drawable.ic_game_booster,
                        ActivityType.GAME_BOOST
                ),
                ShortcutDto(
                        Utils.getStringRes(context, R.string.text_clean_phone),
                        R.drawable.ic_shortcut_clean_phone,
                        ActivityType.CLEAN_PHONE
                ),
        )


        mView?.dialogAddShortcut_rcv?.apply {
            // The callback takes its context from CleanOdApplication rather than from this
            // fragment, so creating the shortcut does not depend on the dialog still being
            // attached.
            adapter = AdapterAddShortcut(
                    listData,
                    action = {it->
                        Utils.createShortcut(CleanOdApplication.context(), it)
                    }
            )
        }

        // Cancel only closes the dialog; no shortcut is created.
        mView?.dialogAddShortcut_tvCancel?.setOnClickListener {
          dismiss()
        }
    }
}
