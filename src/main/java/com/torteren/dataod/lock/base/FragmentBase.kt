/*
 * Subclasses name a layout and fill it in init: onCreateView inflates the layout without attaching
 * it, keeps the root, calls init with it and returns it, so findViewById works from init onward
 * and gives null before the view exists.
 */
package com.torteren.dataod.lock.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Base of the lock list fragments: inflates getContentViewId and hands the root view to init.
 */
abstract class FragmentBase : Fragment() {
    private var mRootView: View? = null

    val lifecycleActivity: FragmentActivity?
        get() = activity

    abstract fun getContentViewId(): Int

    abstract fun init(rootView: View)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(getContentViewId(), container, false)
        mRootView = view
        init(view)
        return view
    }

    fun findViewById(id: Int): View? = mRootView?.findViewById(id)
}
