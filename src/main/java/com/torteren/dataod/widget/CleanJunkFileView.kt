package com.torteren.dataod.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.torteren.dataod.R
import com.torteren.dataod.listener.animation.AnimListener
import com.torteren.dataod.model.ChildItem
import com.torteren.dataod.utils.Toolbox

/**
 * Overlay shown while junk is deleted: the items pass one by one while the size counts down to
 * zero; the listener hears onStop at the end.
 */
class CleanJunkFileView : RelativeLayout {
    private var animator: ValueAnimator? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_clean_junk_file, this)
    }

    fun startAnimationClean(items: List<ChildItem>, totalSize: Long, duration: Long, listener: AnimListener?) {
        visibility = View.VISIBLE
        val icon = findViewById<ImageView>(R.id.cleanJunk_imIcon)
        val name = findViewById<TextView>(R.id.cleanJunk_tvName)
        val size = findViewById<TextView>(R.id.cleanJunk_tvSize)
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration
            interpolator = LinearInterpolator()
            addUpdateListener {
                val fraction = it.animatedValue as Float
                size?.text = Toolbox.formatDataSize((totalSize * (1 - fraction)).toLong())
                if (items.isNotEmpty()) {
                    val item = items[minOf((fraction * items.size).toInt(), items.size - 1)]
                    icon?.setImageDrawable(item.icon)
                    name?.text = item.applicationName
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    listener?.onStop()
                }
            })
            start()
        }
    }

    override fun onDetachedFromWindow() {
        animator?.removeAllListeners()
        animator?.cancel()
        super.onDetachedFromWindow()
    }
}
