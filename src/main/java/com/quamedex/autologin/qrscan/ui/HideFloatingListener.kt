/*
 * When the animation it listens to ends, sets ivAnimate to GONE and then calls
 * updateFloatingView(true) on the service.
 */
package com.quamedex.autologin.qrscan.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class HideFloatingListener(private val service: QRScanHoldService): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        val floatingBinding = service.floatingBinding
        floatingBinding.ivAnimate.visibility = View.GONE
        service.updateFloatingView(true)
    }
}
