package com.torteren.dataod.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.torteren.dataod.R

/**
 * Antivirus scan panel; its views are bound by AntivirusScanView_ViewBinding.
 */
class AntivirusScanView : RelativeLayout {
    @JvmField var tvProgress: TextView? = null
    @JvmField var tvAppName: TextView? = null
    @JvmField var mProgressBar: ProgressBar? = null
    @JvmField var animationScan: LottieAnimationView? = null
    @JvmField var animationProgress: LottieAnimationView? = null
    @JvmField var llVirus: FrameLayout? = null
    @JvmField var llDangerous: FrameLayout? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_antivirus_scan, this)
        AntivirusScanView_ViewBinding(this)
    }
}
