/*
 * Inflates a layout holding a Lottie animation and a text view into this RelativeLayout, limits
 * the animation to a frame range once at construction, and lets callers put HTML-formatted text in
 * the text view through setContent.
 */
package com.torteren.dataod.widget

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.torteren.dataod.R

class PinChargerView : RelativeLayout {
    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        val root = LayoutInflater.from(context).inflate(R.layout.layout_animation_pin_recharger, this)
        // Playback is limited to frames 20 through 85; if the layout has no view with this id,
        // both calls are skipped.
        root.findViewById<LottieAnimationView>(R.id.ll_anmation_start_1)?.let { it.setMinFrame(20) }
        root.findViewById<LottieAnimationView>(R.id.ll_anmation_start_1)?.let { it.setMaxFrame(85) }
    }

    fun setContent(txt: String?) {
        // Null or empty text returns early, so the text view keeps whatever it showed before.
        if (TextUtils.isEmpty(txt)) {
            return
        }
        // API 24 and up use the fromHtml overload that takes a mode flag; older versions fall back
        // to the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.findViewById<TextView>(R.id.animPinCharge_tv_content)?.let {
                it.text = Html.fromHtml(txt, Html.FROM_HTML_MODE_COMPACT)
            }
        } else {
            this.findViewById<TextView>(R.id.animPinCharge_tv_content)?.let {
                @Suppress
                it.setText(Html.fromHtml(txt))
            }
        }
    }
}
