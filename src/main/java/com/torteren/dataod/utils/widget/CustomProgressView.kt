package com.torteren.dataod.utils.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.torteren.dataod.CleanOdApplication
import com.torteren.dataod.R

class CustomProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val mPaint = Paint()
    private var mProgress = 0
    private var mAnimator: ValueAnimator? = null

    companion object {
        private const val MAX_PROGRESS = 100
        private const val ANIMATE_DURATION = 1000L
    }
    init {
        initView()
    }
    private fun initView() {
        mPaint.apply {
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
        }
        mPaint.color = Color.WHITE
    }

    private fun drawProgress(canvas: Canvas) {
        val rectF = RectF()
        // The radius comes from the application's resources, not from this view's own context.
        val radius = CleanOdApplication.context().resources.getDimension(R.dimen._2sdp)
        // The bar's width scales with progress, e.g. progress 40 on a 300 px view gives 120 px;
        // its height equals the corner radius.
        rectF.set(0f, 0f, width * (mProgress / MAX_PROGRESS.toFloat()), radius)
        canvas.drawRoundRect(rectF, radius, radius, mPaint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawProgress(canvas)
    }

    fun animateProgress(progress: Int) {
        // Animates from the current value up to MAX_PROGRESS and then back down to the target, so
        // the bar always fills completely once before it settles. A running animator is cancelled
        // first so only the latest call moves the bar.
        mAnimator?.cancel()
        val valueAnimator = ValueAnimator.ofInt(mProgress, MAX_PROGRESS, progress)
        mAnimator = valueAnimator
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.duration = ANIMATE_DURATION
        valueAnimator.addUpdateListener {
            mProgress = it.animatedValue as Int
            invalidate()
        }
        valueAnimator.start()
    }

    fun animateUpdateProgress(progress: Int) {
        // Goes straight from the current value to the target with no full pass. An earlier animator
        // is cancelled first, so overlapping calls do not fight over mProgress.
        mAnimator?.cancel()
        val valueAnimator = ValueAnimator.ofInt(mProgress, progress)
        mAnimator = valueAnimator
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.duration = ANIMATE_DURATION
        valueAnimator.addUpdateListener {
            mProgress = it.animatedValue as Int
            invalidate()
        }
        valueAnimator.start()
    }
}
