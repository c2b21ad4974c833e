/*
 * Drives a two-phase scanning screen built from one inflated layout: a start phase with a Lottie
 * scan and a caption, and a done phase that plays a second animation while counting processed
 * items up to a total. Callers show the start phase with playAnimationStart or playFirstAnimation,
 * may change the caption with setContent, then either fade the view out with stopAnimationStart or
 * switch to the done phase with playAnimationDone, which reports its end through
 * AnimListener.onStop. Each method looks up child views by id and skips any that are missing.
 */
package com.torteren.dataod.widget

import android.animation.Animator
import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.torteren.dataod.R
import com.torteren.dataod.listener.animation.AnimListener
import com.torteren.dataod.utils.Toolbox

class RocketScanView : RelativeLayout {
    /**
     * Holds the constructor's context; each constructor assigns it before initView, which inflates
     * with it.
     */
    private lateinit var mContext: Context
    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : super(context, attrs) {
        mContext = context
        initView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr) {
        mContext = context
        initView()
    }

    private fun initView() {
        val root = LayoutInflater.from(mContext).inflate(R.layout.layout_animation_rocket, this)
        root.findViewById<TextView>(R.id.phoneBoostKill_present)?.visibility = View.GONE
    }

    fun playAnimationStart() {
        visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.phoneBoostKill_ll_anmation_start)?.visibility = View.VISIBLE
        // The scan plays at 1.8 times normal speed, and speed is set before playAnimation so the
        // run starts at that rate.
        findViewById<LottieAnimationView>(R.id.phoneBoostKill_phoneBoost_lottieScan)?.let {
            it.speed = 1.8f
        }
        findViewById<LottieAnimationView>(R.id.phoneBoostKill_phoneBoost_lottieScan)?.playAnimation()
    }

    fun setContent(txt: String?) {
        // The caption is made visible even when txt is null or empty, in which case its old text
        // stays.
        findViewById<TextView>(R.id.phoneBoostKill_tv_content)?.visibility = View.VISIBLE
        if (TextUtils.isEmpty(txt)) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.findViewById<TextView>(R.id.phoneBoostKill_tv_content)?.let {
                it.text = Html.fromHtml(txt, Html.FROM_HTML_MODE_COMPACT)
            }
        } else {
            this.findViewById<TextView>(R.id.phoneBoostKill_tv_content)?.let {
                @Suppress
                it.setText(Html.fromHtml(txt))
            }
        }
    }

    fun stopAnimationStart() {
        YoYo.with(Techniques.FadeOut)
            .duration(1000)
            .playOn(this)
        // Hiding is delayed 1000 ms to match the fade duration, so the view becomes GONE only
        // after it has faded, while the scan animation is cancelled at once.
        Handler().postDelayed({ this@RocketScanView.visibility = View.GONE }, 1000)

        findViewById<LottieAnimationView>(R.id.phoneBoostKill_phoneBoost_lottieScan)?.cancelAnimation()
    }

    /**
     * Same as playAnimationStart, but it also resets the caption to the Calculating string.
     */
    fun playFirstAnimation() {
        visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.phoneBoostKill_ll_anmation_start)?.visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.phoneBoostKill_phoneBoost_lottieScan)?.let {
            it.speed = 1.8f
        }
        findViewById<LottieAnimationView>(R.id.phoneBoostKill_phoneBoost_lottieScan)?.playAnimation()
        findViewById<TextView>(R.id.phoneBoostKill_tv_content)?.let {
            it.text =
                context.getString(R.string.Calculating)
        }
    }

    fun playAnimationDone(mAnimationListener: AnimListener, listSize: Int) {
        visibility = View.VISIBLE
        // The 4000 passed here equals the length of the counter timer started below.
        Toolbox.animationTransColor(
            resources.getColor(R.color.color_ffa800),
            resources.getColor(R.color.color_4254ff),
            4000,
            findViewById<ConstraintLayout>(R.id.phoneBoostKill_ll_main)
        )
        findViewById<LottieAnimationView>(R.id.phoneBoostKill_phoneBoost_lottieScan)?.cancelAnimation()
        findViewById<LottieAnimationView>(R.id.phoneBoostKill_ll_anmation_done)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.phoneBoostKill_tvAnimateDoneContent)?.visibility = View.VISIBLE
        // The start phase is made INVISIBLE rather than GONE, so it keeps its space in the layout
        // while the done animation shows.
        findViewById<ConstraintLayout>(R.id.phoneBoostKill_ll_anmation_start)?.visibility = View.INVISIBLE
        findViewById<LottieAnimationView>(R.id.phoneBoostKill_ll_anmation_done)?.playAnimation()
        // When the done animation ends, the caller's listener gets onStop; the other three
        // callbacks do nothing.
        findViewById<LottieAnimationView>(R.id.phoneBoostKill_ll_anmation_done)?.addAnimatorListener(object : Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                mAnimationListener.onStop()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })
        // divider is the number of milliseconds given to each item out of 4000. listSize must be
        // from 1 to 4000: 0 makes this division throw, and above 4000 divider becomes 0, so the
        // division in onTick throws. For listSize 10, divider is 400.
        var divider = 4000 / listSize
        var count:Long = 0
        // Advance the processed counter as the 4 second timer runs down
        object : CountDownTimer(4000, 100) {
            override fun onTick(millisUntilFinished: Long) {

                // Items done so far, for example listSize 10 with 3000 ms left gives 3000 / 400 =
                // 7, so matchCount is 3. Because count only rises, the text is rewritten only when
                // a higher item number is reached.
                var matchCount = (listSize.toLong() - millisUntilFinished / divider)
                if (count < matchCount) {
                    count = matchCount

                    if (context == null) {
                        return
                    }
                    var animContent =
                        findViewById<TextView>(R.id.phoneBoostKill_tvAnimateDoneContent)
                    if (animContent != null) {
                        // The format string gets one argument, a newline followed by "done /
                        // total", for example "\n3 / 10".
                        animContent.text = String.format(
                            resources.getString(R.string.text_processing),
                            "\n$matchCount"+ " / " + listSize
                        )
                    }
                }
            }

            /**
             * The last tick can come before the count reaches listSize, so the final value is set
             * here.
             */
            override fun onFinish() {
                findViewById<TextView>(R.id.phoneBoostKill_tvAnimateDoneContent)?.text = String.format(
                    resources.getString(R.string.text_processing),
                    "\n$listSize" + " / " + listSize
                )
            }
        }.start()


    }
}
