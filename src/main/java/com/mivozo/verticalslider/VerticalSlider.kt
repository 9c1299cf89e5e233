/*
 * Paints a vertical track with a fill rising from the bottom in proportion to progress over max.
 * It tells a single listener about each change made through setProgress. The layout's values fix
 * max and the starting progress, and setProgress clamps, redraws, then notifies.
 */
package com.mivozo.verticalslider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A vertical progress bar, filled from the bottom.
 * Attributes: max, progress, progress colour and track colour, in that order.
 */
class VerticalSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    interface OnSliderProgressChangeListener {
        fun onChanged(oldValue: Int, newValue: Int)
    }

    private var listener: OnSliderProgressChangeListener? = null
    private val max: Int
    private var progress: Int
    private val progressPaint = Paint()
    private val trackPaint = Paint()

    init {
        val array = context.obtainStyledAttributes(attrs, `R$styleable`.VerticalSlider)
        max = array.getInt(0, 15)
        progress = array.getInt(1, 0)
        progressPaint.color = array.getColor(2, Color.WHITE)
        trackPaint.color = array.getColor(3, Color.DKGRAY)
        array.recycle()
    }

    fun setProgress(value: Int) {
        // Out-of-range values are clamped to 0..max, and a value equal to the current one returns
        // early, so the listener only hears real changes.
        val newValue = value.coerceIn(0, max)
        if (newValue == progress) return
        val oldValue = progress
        progress = newValue
        invalidate()
        // Called after the new value is stored; only one listener is held, and each
        // setOnProgressChangeListener call replaces it.
        listener?.onChanged(oldValue, newValue)
    }

    fun setOnProgressChangeListener(listener: OnSliderProgressChangeListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        // The fill top is measured down from the top edge: with height 300, progress 5 and max 15,
        // top = 300 - 100 = 200, so the lower third is filled.
        val top = height - height * progress / max.toFloat()
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), trackPaint)
        canvas.drawRect(0f, top, width.toFloat(), height.toFloat(), progressPaint)
    }
}
