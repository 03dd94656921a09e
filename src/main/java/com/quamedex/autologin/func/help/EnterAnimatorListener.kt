/*
 * Only onAnimationEnd acts. The listener holds the activity for as long as the animator keeps the
 * listener.
 */
package com.quamedex.autologin.func.help

import android.animation.Animator
import androidx.core.view.isInvisible

/** When the content has slid in, the back button shows. */
internal class EnterAnimatorListener(private val activity: OrderHelpActivity) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        // onAnimationEnd also fires after a cancel, so the back view shows even when the animation
        // is cut short.
        activity.binding.ivBack.isInvisible = false
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
