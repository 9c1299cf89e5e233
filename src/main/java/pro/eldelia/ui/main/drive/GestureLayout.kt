/*
 * Turns touches on a frame layout into swipe, tap and step callbacks. Every touch goes to a
 * GestureDetector whose listener reports single taps, double taps and flings. A fling becomes a
 * swipe only past both the distance and the velocity threshold. With the continuous type on,
 * reportSteps first turns sideways travel from the down position into step counts. Horizontal
 * flings are then dropped, so a drag is not also reported as a left or right swipe, while vertical
 * swipes are reported in either mode.
 */
package pro.eldelia.ui.main.drive

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import pro.eldelia.`R$styleable`
import kotlin.math.abs

/**
 * The gesture pad: reports swipes, single and double taps. With the continuous type on, a
 * sideways drag reports steps (one per stepDistance moved since the touch went down) instead of a
 * left or right swipe.
 * Attributes: swipe distance, swipe velocity and step distance, in that order.
 */
class GestureLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface OnSwipeListener {
        fun onSwipeTop()
        fun onSwipeBottom()
        fun onSwipeLeft()
        fun onSwipeRight()
        fun onContinuousSwipeRight(motionEvent: MotionEvent, deltaX: Int)
        fun onContinuousSwipeLeft(motionEvent: MotionEvent, deltaX: Int)
    }

    interface OnSingleTapListener {
        fun onSingleTap(touchedX: Float, touchedY: Float)
    }

    interface OnDoubleTapListener {
        fun onDoubleTap(touchedX: Float, touchedY: Float)
    }

    /**
     * Each slot holds one listener; a later set call replaces the previous one.
     */
    private var swipeListener: OnSwipeListener? = null
    private var singleTapListener: OnSingleTapListener? = null
    private var doubleTapListener: OnDoubleTapListener? = null
    private var isContinuous = false
    private val swipeDistance: Float
    private val swipeVelocity: Float
    private val stepDistance: Float
    /**
     * downX and lastStep carry state between the events of one touch in reportSteps; ACTION_DOWN
     * resets both.
     */
    private var downX = 0f
    private var lastStep = 0

    init {
        val density = resources.displayMetrics.density
        val array = context.obtainStyledAttributes(attrs, `R$styleable`.GestureLayout)
        // Defaults, in dp converted by the screen density: 60 for the swipe distance, 100 per
        // second for the swipe velocity and 24 for one step.
        swipeDistance = array.getDimension(0, 60 * density)
        swipeVelocity = array.getDimension(1, 100 * density)
        stepDistance = array.getDimension(2, 24 * density)
        array.recycle()
    }

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true from onDown lets the detector keep following the gesture, which fling and
        // double-tap detection need.
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            singleTapListener?.onSingleTap(e.x, e.y)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            doubleTapListener?.onDoubleTap(e.x, e.y)
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Without the start event no direction can be worked out, so the fling is ignored.
            if (e1 == null) return false
            val dx = e2.x - e1.x
            val dy = e2.y - e1.y
            val listener = swipeListener ?: return false
            // The larger displacement picks the axis; an exact diagonal falls to the vertical
            // branch.
            if (abs(dx) > abs(dy)) {
                if (isContinuous || abs(dx) < swipeDistance || abs(velocityX) < swipeVelocity) return false
                if (dx > 0) listener.onSwipeRight() else listener.onSwipeLeft()
            } else {
                if (abs(dy) < swipeDistance || abs(velocityY) < swipeVelocity) return false
                if (dy > 0) listener.onSwipeBottom() else listener.onSwipeTop()
            }
            return true
        }
    })

    fun setOnSwipeListener(listener: OnSwipeListener) {
        swipeListener = listener
    }

    fun setOnSingleTapListener(listener: OnSingleTapListener) {
        singleTapListener = listener
    }

    fun setOnDoubleTapListener(listener: OnDoubleTapListener) {
        doubleTapListener = listener
    }

    fun setGestureLayoutTypeIsContinous(isContinuous: Boolean) {
        this.isContinuous = isContinuous
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isContinuous) reportSteps(event)
        detector.onTouchEvent(event)
        // Always true, so this view keeps receiving the rest of every touch it gets; steps are
        // worked out before the detector sees the event.
        return true
    }

    private fun reportSteps(event: MotionEvent) {
        val listener = swipeListener ?: return
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                lastStep = 0
                // A step count of 0 is reported at once on touch down, as a rightward step.
                listener.onContinuousSwipeRight(event, 0)
            }
            MotionEvent.ACTION_MOVE -> {
                // toInt truncates toward zero: with stepDistance 48 px, 100 px right gives 2 and
                // 100 px left gives -2, and a move under one step either way stays at 0.
                val step = ((event.x - downX) / stepDistance).toInt()
                // Only a change of step is reported; a leftward step reaches onContinuousSwipeLeft
                // as a positive count.
                if (step != lastStep) {
                    lastStep = step
                    if (step >= 0) listener.onContinuousSwipeRight(event, step)
                    else listener.onContinuousSwipeLeft(event, -step)
                }
            }
            // On release or cancel the last step is reported once more, so the listener sees the
            // final count even when the last move did not change it.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                if (lastStep >= 0) listener.onContinuousSwipeRight(event, lastStep)
                else listener.onContinuousSwipeLeft(event, -lastStep)
        }
    }
}
