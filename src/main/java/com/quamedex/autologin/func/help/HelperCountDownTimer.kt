package com.quamedex.autologin.func.help

import android.app.Activity
import android.os.CountDownTimer

/** The owner's time to assist: the seconds left show on the page; at the end the login goes on. */
internal class HelperCountDownTimer(private val activity: OrderHelpActivity, millisInFuture: Long) :
    CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        activity.binding.tvDetectHint.text = "号主协助中，剩余${millisUntilFinished / 1000}秒"
    }

    override fun onFinish() {
        activity.finishWith(Activity.RESULT_OK)
    }
}
