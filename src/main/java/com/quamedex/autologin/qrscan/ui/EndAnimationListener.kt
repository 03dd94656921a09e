/*
 * When an animation ends, runs the optional onEnd callback first. It then starts a new service
 * animator on the same Lottie view, from 0.3 to 1, and stores it in service.valueAnimator.
 */
package com.quamedex.autologin.qrscan.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.airbnb.lottie.LottieAnimationView

class EndAnimationListener(private val onEnd: (() -> Unit)?, private val service: QRScanHoldService, private val view: LottieAnimationView): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        onEnd?.invoke()
        // The new animator replaces whatever valueAnimator the service held before.
        service.valueAnimator = service.createAnimator(view, 0.3f, 1f, null)
        service.valueAnimator?.start()
    }
}
