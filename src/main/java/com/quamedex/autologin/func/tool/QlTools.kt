/*
 * Shows and manages one app-wide floating tool button over other apps for an order. init records
 * per order whether the tool is enabled, and launch restarts ToolsService only for enabled orders
 * when overlay permission is granted. show inflates the layout after a short delay and builds the
 * EasyWindow, which is kept in companion state so hide, isShow and showTip2 can act on it later.
 * The first display slides in a tip, then marks the cache so later displays skip the animation and
 * tips.
 */
package com.quamedex.autologin.func.tool

import android.content.Context
import android.content.res.Configuration
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.ext.launchSafely
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.databinding.ToolWindowBinding
import com.quamedex.autologin.core.utils.OverlayPermissionUtils
import com.quamedex.autologin.thirdsdk.R
import com.hjq.window.EasyWindow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class QlTools private constructor() {
    companion object {
        // 订单号 -> 是否显示工具悬浮窗（1 为显示）
        private val windowMap = mutableMapOf<String, Int>()
        /**
         * Only one window is tracked; show replaces it only after hide has cancelled the previous
         * one.
         */
        private var floatWindow: EasyWindow<*>? = null
        /**
         * Pending delayed show, cleared when it finishes; hide cancels it, so a hide during the
         * 100 ms delay stops the window from appearing.
         */
        private var job: Job? = null

        /**
         * Hides any open window even when it belongs to another order, since the window state is
         * shared.
         */
        fun init(orderId: String, showHaologinTool: Int) {
            windowMap[orderId] = showHaologinTool
            hide()
            AppLogger.d("QlTools initialized")
        }


        /**
         * Marks the order enabled first, so launch always gets past the map check.
         */
        suspend fun testLaunch(orderId: String) {
            init(orderId, 1)
            launch(orderId)
        }

        suspend fun launch(orderId: String, delayTime: Long = 100) {
            // Runs before the checks, so launching a disabled or unknown order still stops a
            // running tool service.
            ToolsService.stopService(QuamedexGameCore.instance.context)
            val showHaologinTool = windowMap[orderId] ?: return
            if (showHaologinTool != 1) {
                return
            }
            // With the default, the service starts 100 ms after being stopped.
            delay(delayTime)
            if (OverlayPermissionUtils.hasOverlayPermission(QuamedexGameCore.instance.context)) {
                ToolsService.startService(QuamedexGameCore.instance.context, orderId)
            } else {
                AppLogger.d("没有悬浮窗权限")
            }
        }

        fun updateXy(orientation: Int) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                AppLogger.d("ToolFloatWindow", "updateXy")
            } else {
                AppLogger.d("ToolFloatWindow", "updateXy")
            }
        }

        fun show(context: Context) {
            try {
                // Cancels both an open window and a pending show, keeping at most one window.
                hide()
                // 第一阶段：延迟加载
                job = launchSafely(GlobalScope, Dispatchers.Main) {
                    delay(100)
                    // 第二阶段：初始化视图
                    val binding = ToolWindowBinding.inflate(LayoutInflater.from(context))
                    // 第三阶段：构建悬浮窗口
                    setupFloatingWindow(context, binding)
                    // Reached only when the block completes, so a cancelled show leaves the job
                    // for the next hide to cancel again harmlessly.
                    job = null
                }
            } catch (e: Exception) {
                AppLogger.e(e)
            }
        }

        private fun setupFloatingWindow(context: Context, binding: ToolWindowBinding) {
            // 绑定点击事件
            binding.ivTopBox.setOnClickListener {
                ToolsService.startActivity(context)
            }
            //动画
            val anim =
                if (QuamedexGameCore.instance.qlCache.isShowToolPop == 0) R.style.QLFloatWindowAnim else null;
            // isShowToolPop equal to 0 means the tool has not been shown yet, so it gets the
            // animation and the first tip; any other value hides all tips.
            if (anim != null) {
                showFirstTimeTips(binding)
            } else {
                hideAllTips(binding)
            }
            // The window attaches to the Application found from the given context, falling back to
            // the core context.
            val window = EasyWindow.with(
                QuamedexGameCore.instance.findApplication(context)
                    ?: QuamedexGameCore.instance.findApplication(QuamedexGameCore.instance.context)
            )
                .setContentView(binding.root)
                .setGravity(Gravity.TOP or Gravity.START)
                .setXOffset(0)
                .setYOffset(0).apply {
                    anim?.let {
                        setAnimStyle(anim)
                    }
                }
                .setLayoutInDisplayCutoutMode(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
                .setOutsideTouchable(true)
                .setTag("ToolFloatWindow") // 设置标签
            floatWindow = window
            window.show()
            // Set after the window is shown, so the next show skips the animation and tips.
            QuamedexGameCore.instance.qlCache.isShowToolPop = 1
        }

        private fun showFirstTimeTips(binding: ToolWindowBinding) {
            binding.btnClose.visibility = VISIBLE
            binding.llTip1.visibility = VISIBLE
            launchSafely(GlobalScope, Dispatchers.Main) {
                // The tips hide themselves after 3 s unless the close button hides them sooner.
                delay(3000)
                hideAllTips(binding)
            }
            binding.btnClose.setOnClickListener {
                hideAllTips(binding)
            }
            binding.llTipsContainer.alpha = 0f // 初始状态透明
            // Posting waits for layout so width is measured; before layout the width is 0 and the
            // slide would start in place.
            binding.llTipsContainer.post {
                // 设置初始位置为屏幕左侧
                binding.llTipsContainer.translationX = -binding.llTipsContainer.width.toFloat()
                // 执行滑入动画
                binding.llTipsContainer.animate()
                    .translationX(0f) // 移动到原位
                    .alpha(1f) // 恢复透明度
                    .setDuration(300)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .start()
            }

        }

        fun showTip2() {
            // Does nothing without a showing window, since every view below is looked up in its
            // decor view.
            if (!isShow())
                return
            val window = floatWindow
            val view = window?.decorView
            val btnClose = view?.findViewById<View>(R.id.btn_close)
            val llTip2 = view?.findViewById<View>(R.id.ll_tip_2)
            val llTip1 = view?.findViewById<View>(R.id.ll_tip_1)
            llTip1?.visibility = GONE
            btnClose?.visibility = VISIBLE
            llTip2?.visibility = VISIBLE
            val ivTopBox = view?.findViewById<View>(R.id.iv_top_box)
            // After 2 s, hides the second tip and dims the box to half opacity; the close button
            // does the same at once.
            launchSafely(GlobalScope, Dispatchers.Main) {
                delay(2000)
                btnClose?.visibility = GONE
                llTip2?.visibility = GONE
                ivTopBox?.alpha = 0.5f
            }
            btnClose?.setOnClickListener {
                btnClose.visibility = GONE
                llTip1?.visibility = GONE
                llTip2?.visibility = GONE
                ivTopBox?.alpha = 0.5f
            }
            // The box stays fully opaque while the tip is visible.
            ivTopBox?.alpha = 1f
            val llTipsContainer = view?.findViewById<View>(R.id.ll_tips_container)
            llTipsContainer?.alpha = 0.0f
            llTipsContainer?.post {
                // 设置初始位置为屏幕左侧
                llTipsContainer.translationX = -llTipsContainer.width.toFloat()
                // 执行滑入动画
                llTipsContainer.animate()
                    .translationX(0f) // 移动到原位
                    .alpha(1f) // 淡入效果
                    .setDuration(500)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .start()
            }
        }

        private fun hideAllTips(binding: ToolWindowBinding) {
            binding.btnClose.visibility = GONE
            // Slides the container left by its own width, then hides both tips and resets the
            // translation so the next slide-in starts from a known position.
            binding.llTipsContainer.animate()
                .translationX(-binding.llTipsContainer.width.toFloat()) // 滑动到屏幕左侧外
                .setDuration(300)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withEndAction {
                    binding.llTip1.visibility = GONE // 动画结束后隐藏
                    binding.llTip2.visibility = GONE // 动画结束后隐藏
                    binding.llTipsContainer.translationX = 0f
                    binding.ivTopBox.alpha = 0.5f
                }
                .start()
        }


        fun hide() {
            try {
                // Cancelled first so a show still in its delay cannot open a window after this
                // hide.
                job?.cancel()
                if (isShow()) {
                    AppLogger.d("ToolFloatWindow", "cancel")
                    floatWindow?.cancel()
                }
            } catch (e: Exception) {
                AppLogger.e(e)
            }
        }

        fun isShow(): Boolean {
            // False when no window has been built yet.
            return floatWindow?.isShowing() == true
        }
    }

}
