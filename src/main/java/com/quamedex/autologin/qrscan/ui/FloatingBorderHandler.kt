/*
 * Handler for the complaint float, which ignores every message once fx_complaint is no longer
 * shown. Code 101 collapses the float to an edge marker when tv has no text. It hides tvShow,
 * shows ivBorder, and picks the border image and gravity from service.floatPosition. It then
 * requests a layout and updates the float twice. Code 102 clicks btn, which the report callbacks
 * schedule 30 seconds after a result.
 */
package com.quamedex.autologin.qrscan.ui

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.core.widget.floatx.EasyFloat
import com.quamedex.autologin.thirdsdk.R

class FloatingBorderHandler(private val service: ComplaintService, looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        if (!EasyFloat.isShow("fx_complaint")) {
            return
        }
        when (msg.what) {
            101 -> {
                AppLogger.d("UI 贴边 ${service.floatPosition}")
                // When tv has text, the border step is skipped, but the layout request and float
                // updates below still run.
                if (TextUtils.isEmpty(service.floatingBinding.tv.text)) {
                    service.floatingBinding.tvShow.visibility = View.GONE
                    service.floatingBinding.ivBorder.visibility = View.VISIBLE
                    // A null floatPosition, or a value other than the four sides, leaves ivBorder
                    // visible with its current image and gravity.
                    if (service.floatPosition != null) {
                        // Gravity is changed on the existing params object, so the requestLayout
                        // call below is what applies it.
                        val borderParams = service.floatingBinding.ivBorder.layoutParams as FrameLayout.LayoutParams
                        if (service.floatPosition == "left") {
                            service.floatingBinding.ivBorder.setImageResource(R.drawable.cl_left)
                            borderParams.gravity = Gravity.LEFT
                        } else if (service.floatPosition == "right") {
                            service.floatingBinding.ivBorder.setImageResource(R.drawable.cl_right)
                            borderParams.gravity = Gravity.RIGHT
                        } else if (service.floatPosition == "top") {
                            service.floatingBinding.ivBorder.setImageResource(R.drawable.cl_top)
                            borderParams.gravity = Gravity.TOP
                        } else if (service.floatPosition == "bottom") {
                            service.floatingBinding.ivBorder.setImageResource(R.drawable.cl_bottom)
                            borderParams.gravity = Gravity.BOTTOM
                        }
                    }
                }
                service.floatingBinding.vRoot.requestLayout()
                // Both delayed calls make the same EasyFloat update, at 10 ms and at 300 ms after
                // the layout request.
                service.floatingBinding.vRoot.postDelayed({ refreshComplaintFloat() }, 10)
                service.floatingBinding.vRoot.postDelayed({ refreshComplaintFloatAgain() }, 300)
            }
            102 -> {
                service.floatingBinding.btn.performClick()
            }
        }
    }

    companion object {
        private fun refreshComplaintFloat() {
            EasyFloat.updateFloat("fx_complaint")
        }

        private fun refreshComplaintFloatAgain() {
            EasyFloat.updateFloat("fx_complaint")
        }

    }
}
