// Stand-in for pl.pzienowicz.autoscrollviewpager's AutoScrollViewPager, as a small working
// replacement: a ViewPager that turns the page by itself every `interval` ms once startAutoScroll
// runs, towards the given direction, wrapping round when cycle is on, with page animations
// lengthened by scrollDurationFactor; with stopScrollWhenTouch on, a touch pauses it.
package pl.pzienowicz.autoscrollviewpager

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

class AutoScrollViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    enum class Direction { LEFT, RIGHT }

    var interval: Long = 1500L

    var scrollDurationFactor: Double = 1.0

    private var direction = Direction.RIGHT
    private var cycle = true
    private var stopScrollWhenTouch = true
    private var autoScrolling = false
    private var pausedByTouch = false
    private val scrollHandler = Handler(Looper.getMainLooper())

    private val scrollTask = object : Runnable {
        override fun run() {
            scrollOnce()
            scrollHandler.postDelayed(this, interval)
        }
    }

    init {
        try {
            val field = ViewPager::class.java.getDeclaredField("mScroller")
            field.isAccessible = true
            field.set(this, FactorScroller(context))
        } catch (e: Exception) {
            // the pager keeps its own animation speed
        }
    }

    fun setDirection(direction: Direction) {
        this.direction = direction
    }

    fun setCycle(cycle: Boolean) {
        this.cycle = cycle
    }

    fun setStopScrollWhenTouch(stopScrollWhenTouch: Boolean) {
        this.stopScrollWhenTouch = stopScrollWhenTouch
    }

    fun startAutoScroll(delayTimeInMills: Int) {
        autoScrolling = true
        scrollHandler.removeCallbacks(scrollTask)
        scrollHandler.postDelayed(scrollTask, delayTimeInMills.toLong())
    }

    /**
     * stopAutoScroll is private here, so a caller cannot stop the scrolling. Only a touch pauses
     * it, and detaching from the window drops the pending task, while autoScrolling stays true.
     * The library exposes stopAutoScroll publicly.
     */
    private fun stopAutoScroll() {
        autoScrolling = false
        scrollHandler.removeCallbacks(scrollTask)
    }

    private fun scrollOnce() {
        val count = adapter?.count ?: return
        if (count <= 1) return
        val next = if (direction == Direction.LEFT) currentItem - 1 else currentItem + 1
        when {
            next < 0 -> if (cycle) setCurrentItem(count - 1, false)
            next >= count -> if (cycle) setCurrentItem(0, false)
            else -> setCurrentItem(next, true)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (stopScrollWhenTouch) {
            if (ev.actionMasked == MotionEvent.ACTION_DOWN && autoScrolling) {
                pausedByTouch = true
                stopAutoScroll()
            } else if ((ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) &&
                pausedByTouch
            ) {
                pausedByTouch = false
                startAutoScroll(interval.toInt())
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDetachedFromWindow() {
        scrollHandler.removeCallbacks(scrollTask)
        super.onDetachedFromWindow()
    }

    private inner class FactorScroller(context: Context) : Scroller(context, DecelerateInterpolator()) {
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, (duration * scrollDurationFactor).toInt())
        }
    }
}
