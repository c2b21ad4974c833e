package com.torteren.dataod.lock.base

import android.os.Bundle
import com.torteren.dataod.screen.ActBase

/**
 * Base of the lock screens: sets the layout, then runs initViews, initData, initAction and
 * initFullAds in that order.
 */
abstract class LockActivityBase : ActBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set first, so initViews finds its views; data, then listeners, then the
        // optional full-screen ads follow.
        setContentView(getLayoutId())
        initViews(savedInstanceState)
        initData()
        initAction()
        initFullAds()
    }

    abstract fun getLayoutId(): Int

    abstract fun initViews(savedInstanceState: Bundle?)

    abstract fun initData()

    abstract fun initAction()

    open fun initFullAds() {
    }
}
