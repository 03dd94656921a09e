/*
 * Plays a list of animations in order, one item after another. When the item at index ends, the
 * service plays index + 1 with the same lists. When the last item ends, the service loops
 * extraItems from 0.
 */
package com.quamedex.autologin.qrscan.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * 动画链式调用，从第一个动画链式循环到触发最后一个
 **/
class ChainedListAnimationListener(
    private val index: Int,
    private val items: List<Any>,
    private val service: QRScanHoldService,
    private val extraItems: List<Any>?
): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // With 3 items, only index 2 takes this branch and ends the chain.
        if (index == items.size - 1) {
            // 最后一个播放完毕
            if (!extraItems.isNullOrEmpty()) {
                service.playLoopAnimation(extraItems, 0) // 播放额外动画列表
            }
        } else {
            service.playChainedAnimation(items, index + 1, extraItems)
        }
    }
}
