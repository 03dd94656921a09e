/*
 * Runs one in-game assist session, started from a deep-link URI and driven by cached assist data
 * and view-model events. After a short delay, initData reads the order details and target game
 * package from the cache and shows a confirm dialog. Confirming either sends the assist directly
 * or first brings up the accelerator, which later calls back into assistAfterVpn. Progress,
 * waiting, error and finish events arrive through an always-on observer that is removed in
 * onDestroy. These events update the status text and the floating progress window, and may launch
 * the game before the screen closes.
 */
package com.quamedex.autologin.func.help.ingame

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.ext.showToast
import com.quamedex.autologin.common.tracking.EventTracker
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.arch.QLVBActivity
import com.quamedex.autologin.core.databinding.QlGassistActivityBinding
import com.quamedex.autologin.core.widget.QLTipDialog
import com.quamedex.autologin.func.help.widget.FloatWindowHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GameAssistActivity : QLVBActivity<QlGassistActivityBinding>(
    QlGassistActivityBinding::inflate
) {

    companion object {
        const val DEFAULT_RESULT = 0
    }

    /**
     * The view model holds the assist work and publishes the message and event streams this screen
     * reacts to.
     */
    private val viewModel by viewModels<GameAssistVM>()

    private var orderId: String? = null

    private var assistType: String? = null


    /**
     * The target game's launch package. It stays empty when nothing resolves, and launchGame then
     * does nothing.
     */
    private var gamePackage = ""

    override fun isTitleBarVisible(): Boolean {
        return false
    }

    override fun getPageTitle(): String {
        return ""
    }

    /**
     * A missing URI ends the screen at once. Everything else waits for the coroutine, so orderId,
     * assistType and gamePackage are unset until it runs.
     */
    override fun initData() {
        val uri = intent.data
        if (uri == null) {
            finish()
            return
        }
        val uriData = uri.toString()
        lifecycleScope.launch {
            delay(500L)
            // When the link has no appid, the package comes from the cached gamePkg field,
            // defaulting to empty.
            val appId = uri.getQueryParameter("appid")
            val jsonObject = QuamedexGameCore.instance.qlCache.getHpAssist()
            orderId = jsonObject.optString("orderId")
            assistType = jsonObject.optString("assist_type")
            AppLogger.v("游戏内协助地址: $uriData orderId: $orderId assistType: $assistType")
            gamePackage = if (appId.isNullOrEmpty()) {
                jsonObject.optString("gamePkg", "")
            } else {
                when (appId) {
                    "" -> ""
                    "" -> "com.tencent.tmgp.sgame"
                    "" -> ""
                    "" -> "com.tencent.jkchess"
                    "" -> ""
                    "" -> "com.tencent.lolm"
                    "" -> ""
                    else -> ""
                }
            }
            val withDialog = QLTipDialog.generate(this@GameAssistActivity) {
                onConfirm { dialog ->
                    dialog.dismissAllowingStateLoss()
                    // Assist types "1" and "2" skip the accelerator and send at once. Any other
                    // value, including the empty default from optString, goes through
                    // connectVpnIfNeed first.
                    if (assistType == "1" || assistType == "2") {
                        binding.statusText.text = "请不要退出当前页面"
                        viewModel.sendAssist(this@GameAssistActivity, uriData)
                    } else {
                        viewModel.connectVpnIfNeed(
                            this@GameAssistActivity,
                            uriData,
                            VpnStateCallback(this@GameAssistActivity, uriData)
                        )
                    }
                }
                // Cancelling closes the whole screen with RESULT_CANCELED, not just the dialog.
                onCancel(ExitDialogCallback(this@GameAssistActivity))
            }
            // showNow commits synchronously, so the dialog is attached before the coroutine
            // continues.
            withDialog.showNow(supportFragmentManager, "ql_gassist_leave")
        }
    }

    override fun initView() {
        // Only non-empty messages take effect: each one is toasted and ends the screen.
        viewModel.messageLiveData.observe(this@GameAssistActivity) {
            showMessageAndFinish(it)
        }
        // The back control is hidden but still holds space, and its click does nothing.
        binding.backView.isInvisible = true
        binding.backView.setOnClickListener(::onEmptyClick)
        binding.tipView.setOnClickListener(::onTipClick)
        binding.hideView.setOnClickListener(::onTrackAndHideClick)
        // observeForever is not tied to this lifecycle. It throws IllegalArgumentException if the
        // observer is already attached with a lifecycle owner, and that exception is only printed
        // here.
        try {
            viewModel.eventsLiveData.observeForever(viewEventsObserver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /**
     * Created during construction, so it exists before initView registers it and onDestroy removes
     * it.
     */
    private val viewEventsObserver = Observer<GameAssistEvent> {
        handleViewEvent(it)
    }

    override fun onDestroy() {
        // Without this removal, the forever observer would keep this destroyed activity reachable
        // and keep receiving events.
        viewModel.eventsLiveData.removeObserver(viewEventsObserver)
        super.onDestroy()
    }

    /**
     * REORDER_TO_FRONT brings this activity back to the top of its task. Any failure to start it
     * is swallowed by runCatching.
     */
    private fun relaunchSelf() {
        runCatching {
            val intent = Intent(this, GameAssistActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            startActivity(intent)
        }
    }

    private fun onTipClick(v: View) {
        if (binding.leaveLayout.isVisible) {
        }
    }

    /**
     * Tracking fires only while the leave layout shows and a proxy type exists. The hide control
     * is then hidden either way.
     */
    private fun onTrackAndHideClick(v: View) {
        if (binding.leaveLayout.isVisible) {
            viewModel.currentProxyType()?.let {
                EventTracker.track(
                    "",
                    "",
                    properties = it.gameInfoVO.toEventProperties()
                )
            }
            binding.hideView.isVisible = false
        }
    }

    private fun onEmptyClick(v: View) {}


    private fun showMessageAndFinish(message: String?) {
        if (!TextUtils.isEmpty(message)) {
            showToast(message)
            finish()
        }
    }

    /**
     * Back presses are ignored, so leaving goes through the dialog cancel or a finish path.
     */
    override fun onBackPressed() {
    }

    private val orderHelper = FloatWindowHelper()


    private fun handleViewEvent(event: GameAssistEvent) {
        when (event) {
            is FinishEvent -> {
                // A finish event closes the floating window and brings this screen forward, but it
                // does not finish the screen.
                orderHelper.window?.cancel()
                relaunchSelf()
            }

            is HelpErrorState -> {
                // showFinished suspends on its delays, so error and finished states run it in the
                // lifecycle scope, which is cancelled when the screen is destroyed.
                lifecycleScope.launch {
                    event.showFinished()
                }
            }

            is HelpWaitState -> {
                binding.leaveLayout.isVisible = true
                binding.tipView.isVisible = true
                binding.hideView.isVisible = true
            }

            is RunningState -> {
                orderHelper.updateProgress(event.elapsedTime)
            }

            is ShowOrderHelperEvent -> {
                orderHelper.apply {
                    with(application, event.desc)
                    updateProgress(event.progress)
                }
            }

            is FinishedState -> {
                lifecycleScope.launch {
                    event.showFinished()
                }
            }
        }
    }

    /** The accelerator is up: the assist is sent. */
    fun assistAfterVpn(uri: String) {
        binding.statusText.text = "请不要退出当前页面"
        viewModel.sendAssist(this, uri)
    }

    /** The assist's end: the final progress shows, then the game starts (or the order switches), and the screen closes. */
    private suspend fun GameAssistEvent.showFinished() {
        // The help wait ends before the result is shown. The window cancel and finish after the
        // when run for both state types.
        viewModel.finishHelpWait()
        when (this) {
            is FinishedState -> {
                // The progress value is scaled by 1000 before it reaches the window. For example,
                // 5 becomes 5000L.
                orderHelper.updateProgress(progress * 1000L)
                binding.statusText.text = "号主协助成功"
                delay(1000L)
                if (launchGame) launchGame()
            }
            is HelpErrorState -> {
                binding.statusText.text = message
                delay(1000L)
                // Only a switchable error hands off to SwitchTo14Lambda, and only after the
                // one-second message display.
                if (switchable) SwitchTo14Lambda(viewModel).invoke()
            }
        }
        orderHelper.window?.cancel()
        finish()
    }

    fun launchGame() {
        if (gamePackage.isNotEmpty()) {
            // 直接吊起游戏
            gamePackage.let {
                if (it.isNotEmpty()) {
                    try {
                        // A package with no launch intent makes requireNotNull throw
                        // IllegalArgumentException. The catch below logs it, so the screen still
                        // finishes without starting a game.
                        packageManager
                            .getLaunchIntentForPackage(it)?.also { intent ->
                                intent.flags =
                                    Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            }.let { intentNonNull ->
                                requireNotNull(intentNonNull) { "Intent is null" }
                                startActivity(intentNonNull)
                            }
                    } catch (e: Exception) {
                        AppLogger.e(e, "启动游戏失败!")
                    }
                }
            }
        }
    }

}
