/*
 * Function object that forwards each Intent it receives to the held fragment's deliverResult. This
 * lets it be passed wherever an (Intent) -> Unit callback is expected.
 */
package com.quamedex.autologin.thirdsdk

import android.content.Intent

import com.quamedex.autologin.core.widget.ActivityResultHoldFragment

/** 将 Intent 交给 ActivityResultHoldFragment 处理。*/
internal class OrderHelpIntentHandler(private val resultFragment: ActivityResultHoldFragment) :
    (Intent) -> Unit {
    override fun invoke(it: Intent) {
        resultFragment.deliverResult(it)
    }
}
