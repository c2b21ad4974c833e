package com.torteren.dataod.screen

import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torteren.dataod.utils.Config
import com.torteren.dataod.utils.Utils

/**
 * Base of the app's pages: pads the header for the status bar and opens functions through the
 * hosting screen.
 */
open class FragmentBase : Fragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds the status bar height to the header's own top padding, so layout padding is kept; a
        // null header leaves the page unpadded.
        initHeaderView()?.let { header ->
            header.setPadding(
                header.paddingLeft, header.paddingTop + Utils.getStatusBarHeight(),
                header.paddingRight, header.paddingBottom
            )
        }
    }

    /** The page's header, padded for the status bar; null when the page has none. */
    open fun initHeaderView(): View? = null

    /** The hosting activity, read as a property or a call. */
    val lifecycleActivity: FragmentActivity?
        @JvmName("lifecycleActivityValue")
        get() = activity

    /**
     * Both accessors give null while the fragment isn't attached to an activity.
     */
    fun getLifecycleActivity(): FragmentActivity? = activity

    /**
     * Gives an empty string when there is no context, so callers never get null.
     */
    fun getStringRes(@StringRes res: Int): String = context?.getString(res) ?: ""

    /**
     * Does nothing unless the host screen is an ActBase.
     */
    fun openScreenFunction(function: Config.FUNCTION?) {
        (activity as? ActBase)?.openScreenFunction(function)
    }
}
