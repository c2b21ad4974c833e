/*
 * Draws expanding circles from the view's center, shifted down by half of centerOffset.
 * animationBlink starts the runnable, which adds a Circle about every mSpawnInterval ms. Each
 * Circle stores its creation time and works out its radius and alpha from the time elapsed,
 * growing from mRadius to mMaxRadius over mDuration through the interpolator. The setters change
 * fields that are read again on every frame, so changes also reach circles that are already
 * expanding.
 */
package com.torteren.dataod.utils.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import kotlin.math.abs
import kotlin.math.min

class ObjectRippleView : View {

    /**
     * Starts at 0, so the first spawnCircle call always passes the spacing check.
     */
    private var lastCircleTime: Long = 0
    private val paint = Paint()
    private var mDuration: Long = 3000L
    private var mSpawnInterval: Int=1500
    /**
     * This is only read in onSizeChanged, so changing it after layout has no effect until the size
     * changes again.
     */
    private var mMaxRadiusRate = 1.0f
    private var mEnableAnimation = false
    private var mRadius = 0f
    private var mMaxRadius = 0f
    private var mInterpolator: Interpolator = LinearInterpolator()
    private var centerOffset = 0

    /**
     * Once setMaxRadius is called, onSizeChanged stops replacing mMaxRadius with the size-based
     * value.
     */
    private var mHasMaxRadius = false

    private val circlesList = ArrayList<Circle>()
    /**
     * Spawns a circle, then reschedules itself every mSpawnInterval ms until disableAnimationBlink
     * clears the flag.
     */
    private val runnable = object : Runnable {
        override fun run() {
            if (mEnableAnimation) {
                spawnCircle()
                postDelayed(this, mSpawnInterval.toLong())
            }
        }
    }

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attributeSet: AttributeSet?) : super(
        context,
        attributeSet
    ) {
        initView()
    }


    override fun onDraw(canvas: Canvas) {
        val iterator = circlesList.iterator()
        while (iterator.hasNext()) {
            val circle = iterator.next()
            val circleRadius = circle.currentLocation
            // A circle lives for mDuration ms; after that it is removed on this pass instead of
            // being drawn.
            if (System.currentTimeMillis() - circle.current < mDuration) {
                paint.alpha = circle.alpha()
                canvas.drawCircle(
                    (width / 2).toFloat(),
                    (height / 2 + centerOffset / 2).toFloat(), circleRadius, paint
                )
            } else {
                iterator.remove()
            }
        }
        if (circlesList.size > 0) {
            // While any circle is alive, the view redraws itself every 10 ms. Once the list is
            // empty, drawing stops until spawnCircle invalidates again.
            postInvalidateDelayed(10)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (!mHasMaxRadius) {
            // For example, a 300x200 view with a rate of 1.0 gives 200 * 1.0 / 2 = 100.
            mMaxRadius = min(w, h) * mMaxRadiusRate / 2.0f
        }
    }

    fun setCenterOffset(offSet: Int) {
        centerOffset = offSet
    }

    fun setColor(color: Int) {
        paint.color = color
    }

    fun setDuration(interval: Long) {
        mDuration = interval
    }

    fun setInitialRadius(radius: Float) {
        mRadius = radius
    }

    fun setInterpolator(interpolator: Interpolator) {
        mInterpolator = interpolator
    }

    fun setMaxRadius(maxRadius: Float) {
        mMaxRadius = maxRadius
        mHasMaxRadius = true
    }

    fun setMaxRadiusRate(maxRadiusRate: Float) {
        mMaxRadiusRate = maxRadiusRate
    }

    fun setSpeed(speed: Int) {
        mSpawnInterval = speed
    }

    fun setStyle(style: Paint.Style?) {
        paint.style = style
    }

    private fun initView() {
        paint.style = Paint.Style.STROKE
        // convertDimen adds 0.5 dp before converting and then truncates, so 2 dp at density 2
        // gives 2.5 * 2 = 5 px.
        paint.strokeWidth = convertDimen(2f).toFloat()
    }

    companion object {
        fun convertDimen(dp: Float): Int {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp + 0.5f, Resources.getSystem().displayMetrics
            ).toInt()
        }
    }

    private fun spawnCircle() {
        val time = System.currentTimeMillis()
        // Keeps circles at least mSpawnInterval ms apart even if the runnable runs early or twice.
        if (time - lastCircleTime >= mSpawnInterval) {
            circlesList.add(Circle())
            invalidate()
            lastCircleTime = time
        }
    }

    /**
     * This drops the pending post and clears mEnableAnimation, so a later animationBlink call
     * restarts the chain.
     */
    fun stopBlink() {
        mEnableAnimation = false
        try {
            removeCallbacks(runnable)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun animationBlink() {
        if (!mEnableAnimation) {
            mEnableAnimation = true
            // run() executes right away, so the first circle appears at once and the next run is
            // posted. The guard above stops a second chain from starting.
            runnable.run()
        }
    }

    fun disableAnimationBlink() {
        // Only the flag is cleared here. The post that is already pending still runs once, sees
        // the flag off and does not repost.
        mEnableAnimation = false
    }

    inner class Circle {
        /**
         * Creation time, which drives both the radius growth and the lifetime check in onDraw.
         */
        val current: Long = System.currentTimeMillis()

        fun alpha(): Int {
            val percent: Double
            val radius = currentLocation
            // In the inner band, alpha rises from 0 at mRadius and is capped at 0.12 * 255 = 30.
            // With mRadius 10, a radius of 11 gives 0.1 * 255 = 25.
            if (radius <= (mMaxRadius - mRadius / 2)) {
                percent = 0.00 + (radius - mRadius) / mRadius
                return ((if (percent >= 0.12) 0.12 else if (percent < 0) 0.0 else percent) * 255).toInt()
            } else if (radius > mMaxRadius) {
                return 0
            }
            // In the outer band, within mRadius / 2 of the maximum, alpha uses the distance left
            // to the maximum. With max 100, a radius of 98 gives 0.02 * 255 = 5.
            percent = 0.00 + abs((mMaxRadius - radius) / mMaxRadius)
            return ((if (percent >= 0.12) 0.12 else if (percent < 0) 0.0 else percent) * 255).toInt()
        }

        val currentLocation: Float
            get() {
                val now = System.currentTimeMillis()
                // At 1500 ms of 3000 ms, linear interpolation gives 0.5, so with mRadius 10 and
                // max 100 the radius is 55.
                val percentage = 1.0f * (now - current) / mDuration
                return mRadius + mInterpolator.getInterpolation(percentage) * (mMaxRadius - mRadius)
            }
    }
}
