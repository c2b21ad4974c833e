package com.torteren.dataod.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.torteren.dataod.R

/**
 * Deep-clean scan animation with the name of the app being stopped under it.
 */
class PowerScanView : RelativeLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_power_scan, this)
    }

    fun playAnimation() {
        findViewById<LottieAnimationView>(R.id.powerScan_lottie)?.playAnimation()
    }

    fun setContent(txt: String?) {
        findViewById<TextView>(R.id.powerScan_tv_content)?.text = txt
    }

    fun stopAnimation() {
        findViewById<LottieAnimationView>(R.id.powerScan_lottie)?.cancelAnimation()
    }
}
