/*
 * Draws a row of equal dots, one per page of a ViewPager2, and follows the pager's selection.
 * setViewPager2 reads the page count and current item once. It then registers a page-change
 * callback that stores each new position and redraws, and asks for a new layout so onMeasure can
 * size the row from the new count. onMeasure and onDraw share the same slot width, dotSize plus
 * spacing, so the measured width holds every dot.
 */
package com.calmevel.viewpager2indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * One dot per page of a ViewPager2, the current page's dot in the selected colour.
 * Attributes: dot colour, selected dot colour, dot size and dot spacing, in that order.
 */
class ViewPager2Indicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /**
     * Taken from the adapter's item count at the moment setViewPager2 runs, and 0 when the pager
     * has no adapter.
     */
    var pageCount = 0
        private set
    var selectedPage = 0
        private set
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dotSize: Float
    private val spacing: Float

    init {
        val density = resources.displayMetrics.density
        val array = context.obtainStyledAttributes(attrs, `R$styleable`.ViewPager2Indicator)
        dotPaint.color = array.getColor(0, Color.LTGRAY)
        selectedPaint.color = array.getColor(1, Color.DKGRAY)
        dotSize = array.getDimension(2, 8 * density)
        spacing = array.getDimension(3, 8 * density)
        array.recycle()
    }

    fun setViewPager2(viewPager2: ViewPager2) {
        pageCount = viewPager2.adapter?.itemCount ?: 0
        selectedPage = viewPager2.currentItem
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                selectedPage = position
                invalidate()
            }
        })
        // The measured width depends on pageCount, so a new measure pass is needed; a redraw alone
        // would keep the old size.
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each dot takes a slot of dotSize + spacing: with 5 pages, 8 dp for both and density 2,
        // the row is 5 * 32 = 160 px wide and one dot high.
        val width = (pageCount * (dotSize + spacing)).toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(dotSize.toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val radius = dotSize / 2
        for (page in 0 until pageCount) {
            // Each slot begins with half the spacing, so a dot's centre is spacing/2 + page * slot
            // + radius: with dotSize 16 and spacing 16, page 2 sits at 8 + 64 + 8 = 80.
            val x = spacing / 2 + page * (dotSize + spacing) + radius
            canvas.drawCircle(x, height / 2f, radius, if (page == selectedPage) selectedPaint else dotPaint)
        }
    }
}
