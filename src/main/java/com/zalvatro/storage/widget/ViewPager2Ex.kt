/*
 * Helpers for changing a ViewPager2 page from code. One ends a pending fake drag before a plain
 * setCurrentItem. The other animates a fake drag across the page distance over a given duration,
 * with user input blocked while it runs. currentTransitionTargetItem records the running target so
 * that a repeated request for the same page is ignored.
 */
package com.zalvatro.storage.widget

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.util.Log
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.viewpager2.widget.ViewPager2

private const val LOG_TAG = "Page2Ex"

/**
 * Shared by every ViewPager2 rather than kept per instance; -1 means no transition is running.
 */
var currentTransitionTargetItem: Int = -1

/**
 * Ends any ongoing fake drag before changing the current item.
 */
fun ViewPager2.safeSetCurrentItem(@Suppress("SameParameterValue") item: Int, @Suppress("SameParameterValue") smoothScroll: Boolean) {
    endFakeDrag()
    setCurrentItem(item, smoothScroll)
}

/**
 * Scrolls to [targetItem] with a fake drag animated over [duration] milliseconds.
 */
fun ViewPager2.setCurrentItem(
    targetItem: Int, duration: Long,
    interpolator: TimeInterpolator = AccelerateDecelerateInterpolator(),
    pagePxWidth: Int = width // Default value taken from getWidth() from ViewPager2 view
) {
    if (targetItem == currentItem || targetItem == currentTransitionTargetItem) {
        Log.w(
            LOG_TAG, "Ignore transition to item ${targetItem} while current=${currentItem} " +
                    "onGoingTransitionTarget=$currentTransitionTargetItem"
        )
        return
    }

    // Signed distance: going from page 1 to page 3 with 1080 px pages gives 2160, and going back
    // gives a negative value.
    val pxToDrag: Int = pagePxWidth * (targetItem - currentItem)
    val animator = ValueAnimator.ofInt(0, pxToDrag)
    var previousValue = 0

    animator.addUpdateListener { valueAnimator ->
        val currentValue = valueAnimator.animatedValue as Int
        // Each frame drags only the change since the previous one; the sign is flipped because a
        // negative fake drag moves toward later pages.
        val currentPxToDrag = (currentValue - previousValue).toFloat()
        fakeDragBy(-currentPxToDrag)
        previousValue = currentValue
    }


    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {
            isUserInputEnabled = false
            beginFakeDrag()
        }

        override fun onAnimationEnd(animator: Animator) {
            isUserInputEnabled = true
            endFakeDrag()
            currentTransitionTargetItem = -1
        }

        override fun onAnimationCancel(animator: Animator) { /* Ignored */
        }

        override fun onAnimationRepeat(animator: Animator) { /* Ignored */
        }
    })

    animator.interpolator = interpolator
    animator.duration = duration
    animator.start()

    currentTransitionTargetItem = targetItem
}
