/*
 * Plays items in an endless loop. After the item at index ends, index + 1 is played. After the
 * last item ends, play wraps back to 0, so the list repeats.
 */
package com.quamedex.autologin.qrscan.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class NextItemAnimationListener(private val index: Int, private val items: List<Any>, private val service: QRScanHoldService): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // With 3 items, index 2 wraps back to 0 instead of going to 3.
        if (index == items.size - 1) {
            service.playLoopAnimation(items, 0)
        } else {
            service.playLoopAnimation(items, index + 1)
        }
    }
}
