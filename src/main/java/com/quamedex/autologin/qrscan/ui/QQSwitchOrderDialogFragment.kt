/*
 * Runs a dialog that cannot be cancelled and walks the user through replacing a problem order. It
 * moves through an offer screen, a countdown while the switch runs, a success screen that
 * continues on its own, and a failure screen. SwitchOrderViewModel publishes a status LiveData.
 * Each status goes through onStateChanged, which stops any running countdown and redraws the same
 * icon, text, label, button and tips views for the new screen. Button handlers call back into the
 * view model, and its later statuses pick the next screen. A dismiss callback kept in the
 * companion object runs once when the dialog closes.
 */
package com.quamedex.autologin.qrscan.ui

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.strategy.QuickLoginProtocol
import com.quamedex.autologin.core.widget.BaseDialogFragment
import com.quamedex.autologin.func.switchaccount.ReplaceOrderStatus
import com.quamedex.autologin.func.switchaccount.SwitchDismissState
import com.quamedex.autologin.func.switchaccount.SwitchInitState
import com.quamedex.autologin.func.switchaccount.SwitchOrderError
import com.quamedex.autologin.func.switchaccount.SwitchOrderStatus
import com.quamedex.autologin.func.switchaccount.SwitchOrderViewModel
import com.quamedex.autologin.func.switchaccount.SwitchSuccessState
import com.quamedex.autologin.func.switchaccount.vo.SwitchAccountParamVO
import com.quamedex.autologin.qrscan.databinding.QqSwitchOrderBinding
import com.quamedex.autologin.thirdsdk.R
import com.quamedex.shadow.api.lib.GameInfoVO
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * QQ 换号提示弹窗。
 *
 */
class QQSwitchOrderDialogFragment : BaseDialogFragment<QqSwitchOrderBinding>() {

    /**
     * Scoped to this fragment, so the status survives configuration changes of this dialog but is
     * not shared with its host.
     */
    private val viewModel: SwitchOrderViewModel by viewModels()

    /**
     * Set in onAttach and used for colour lookups; reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    // 换号中的倒计时，状态一变即停止
    private var countdownJob: Job? = null

    companion object {
        /**
         * The companion holds this, so every instance shares it. Each newInstance call replaces
         * the previous callback, and it is not saved in the arguments bundle.
         */
        private var dismissCallback: (() -> Unit)? = null

        /**
         * Both values travel in the arguments under the keys that loadArguments reads back, and
         * either may be null.
         */
        fun newInstance(
            gameInfo: GameInfoVO?,
            param: SwitchAccountParamVO?,
            dismissCallback: () -> Unit
        ): QQSwitchOrderDialogFragment {
            this.dismissCallback = dismissCallback
            return QQSwitchOrderDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("gameInfoVO", gameInfo)
                    putParcelable("paramVO", param)
                }
            }
        }
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBinding {
        return QqSwitchOrderBinding.inflate(inflater, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Style_QL_Dialog)
    }

    /**
     * The callback is invoked and then cleared, so it fires at most once even if onDismiss runs
     * again.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke()
        dismissCallback = null
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }
        // Set in onStart, once the dialog exists. The back key and outside taps cannot close it,
        // so only a handler's dismiss call or SwitchDismissState ends it.
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is registered before the arguments load. A true result from loadArguments
        // draws the offer screen at once; a false result leaves the inflated layout until a status
        // arrives.
        viewModel.status.observe(viewLifecycleOwner, ::onStateChanged)
        if (viewModel.loadArguments(arguments)){
            showInitState()
        }
    }

    private fun onStateChanged(status: SwitchOrderStatus) {
        // Cancelling first stops an earlier switching countdown from writing over the label after
        // the screen has changed.
        countdownJob?.cancel()
        // SwitchSuccessState shows the in-progress countdown screen, while ReplaceOrderStatus
        // shows the finished-switch screen.
        when (status) {
            is SwitchInitState -> showInitState()
            is SwitchSuccessState -> showSwitchingState(status)
            is ReplaceOrderStatus -> showSuccessState(status)
            is SwitchOrderError -> showFailureState(status)
            is SwitchDismissState -> dismiss()
        }
    }

    /**
     * The views are reused by every screen, so this resets the label, the action row and the tips
     * that other states change.
     */
    private fun showInitState() {
        binding.ivErrorIcon.setImageResource(R.drawable.ql_qq_switch_order_error)
        // 无授权客户端不提及价格与差额
        if (QuamedexGameCore.instance.isNoneAuthorizedClient) {
            binding.tvErrorContent.text = "该账号上号异常，已为您推荐同等规格相似账号，请问您是否同意一键换号？"
        }else {
            binding.tvErrorContent.text = "该账号上号异常，已为您推荐价格相等或更低相似账号，若有差额将自动退至余额。请问您是否同意一键换号？"
        }
        binding.tvErrorLabel.visibility = View.GONE
        binding.llBtnActions.visibility = View.VISIBLE
        binding.tvBottomTips.visibility = View.GONE
        binding.btnLeft.text = "不换了"
        binding.btnLeft.setOnClickListener(::onNoSwitchClicked)
        binding.btnRight.text = "我要换号"
        binding.btnRight.setOnClickListener(::onChangeAccountClicked)
    }

    private fun showSwitchingState(status: SwitchSuccessState) {
        binding.ivErrorIcon.setImageResource(R.drawable.ql_qq_switch_order_change)
        binding.tvErrorContent.text = "自动换号中..."
        binding.tvErrorLabel.visibility = View.VISIBLE
        // The span covers the last two characters, which is exactly the "5s" just appended.
        binding.tvErrorLabel.text = SpannableStringBuilder().apply {
            append("快好了，预估需要 ")
            append("5s")
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.ql_color_switch_qq_time_countdown)),
                length - 2, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // 每秒刷新剩余时间
        countdownJob = lifecycleScope.launch {
            // The count starts at 4 because 5s is already shown. After about 1s, 2s, 3s and 4s the
            // label reads 4s, 3s, 2s and 1s, and it stays at 1s until the next status. The values
            // stay single-digit, so length - 2 always spans the digit and "s".
            for (remaining in 4 downTo 1) {
                delay(1000)
                binding.tvErrorLabel.text = SpannableStringBuilder().apply {
                    append("快好了，预估需要 ")
                    append("${remaining}s")
                    setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.ql_color_switch_qq_time_countdown)),
                        length - 2, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
        // INVISIBLE keeps the row's space so the dialog height does not jump. Clearing the
        // listeners blocks clicks while the switch runs.
        binding.llBtnActions.visibility = View.INVISIBLE
        binding.btnLeft.setOnClickListener(null)
        binding.btnRight.setOnClickListener(null)
        binding.tvBottomTips.visibility = View.VISIBLE
        binding.tvBottomTips.text = "温馨提示：换号成功将重新生成新订单，差额将返还至余额。"
    }

    private fun showSuccessState(status: ReplaceOrderStatus) {
        binding.ivErrorIcon.setImageResource(R.drawable.ql_qq_switch_order_success)
        binding.tvErrorContent.text = "恭喜换号成功"
        binding.tvErrorLabel.visibility = View.VISIBLE
        // The span is set before the suffix is appended, so length - 2 still marks "5s" rather
        // than the end of the sentence.
        binding.tvErrorLabel.text = SpannableStringBuilder().apply {
            append("5s")
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.ql_color_switch_qq_time_countdown)),
                length - 2, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            append(" 后自动上号")
        }
        // 倒计时结束后自动上号
        lifecycleScope.launch {
            delay(5000)
            dismiss()
            viewModel.showNewOrderOnSuccess(status, true)
        }
        binding.tvBottomTips.visibility = View.GONE
        binding.llBtnActions.visibility = View.VISIBLE
        // The left button's text is chosen here, but in unauthorized mode the button is hidden
        // just below anyway.
        binding.btnLeft.text =
            if (QuamedexGameCore.instance.isNoneAuthorizedClient){
                "获取解锁码"
            }else {
                "查看订单"
            }
        // Setting visibility explicitly in both branches matters because the same button may have
        // been hidden by an earlier screen.
        binding.btnLeft.setOnClickListener { onViewOrderClicked(status, it) }
        // 无权限模式下隐藏左侧按钮
        if (QuamedexGameCore.instance.isNoneAuthorizedClient) {
            binding.btnLeft.visibility = View.GONE
        }else {
            binding.btnLeft.visibility = View.VISIBLE
        }
        binding.btnRight.text = "立即上号"
        binding.btnRight.setOnClickListener { onSwitchNowClicked(status, it) }
    }

    private fun showFailureState(error: SwitchOrderError) {
        binding.ivErrorIcon.setImageResource(R.drawable.ql_qq_switch_order_error)
        if (QuamedexGameCore.instance.isNoneAuthorizedClient) {
            binding.tvErrorContent.text = "抱歉，本次换号失败，请联系客服重新获取账号"
        } else {
            // The message joins the view model's reason, an optional refund sentence when
            // error.refund is true, and fixed guidance text, with no separators added.
            binding.tvErrorContent.text = StringBuilder().apply {
                append(error.reason)
                if (error.refund) append("退款已返回至您的原支付方式。")
                append("您可查看订单详情，或返回租号大厅继续寻找想游玩的账号")
            }.toString()
        }
        binding.tvErrorLabel.visibility = View.GONE
        binding.tvBottomTips.visibility = View.GONE
        binding.llBtnActions.visibility = View.VISIBLE
        // 无权限模式下只保留左侧按钮，显示"好的"
        if (QuamedexGameCore.instance.isNoneAuthorizedClient) {
            binding.btnLeft.visibility = View.VISIBLE
            binding.btnLeft.text = "好的"
            // Unauthorized mode only closes the dialog and does not notify the view model.
            binding.btnLeft.setOnClickListener { onDismissClicked(it) }
            binding.btnRight.visibility = View.GONE
        } else {
            binding.btnLeft.visibility = View.VISIBLE
            binding.btnLeft.text = "返回租号大厅"
            binding.btnLeft.setOnClickListener(::onCancelSwitchClicked)
            binding.btnRight.visibility = View.VISIBLE
            binding.btnRight.text = "查看订单详情"
            // This button is labelled for order details, but it passes the failure reason to
            // sendSwitchFailToFront after dismissing.
            binding.btnRight.setOnClickListener { onRetryClicked(error, it) }
        }
    }

    private fun onNoSwitchClicked(view: View) {
        activity?.let { QuickLoginProtocol.showLoading(it) }
        binding.btnLeft.isEnabled = false
        // The button stays disabled and the loading overlay stays up until the view model runs
        // this completion lambda, which prevents a second cancel request.
        viewModel.reportCancelSwitchOrder { binding.btnLeft.isEnabled = true; activity?.let { QuickLoginProtocol.dismissLoading(it) } }
    }

    private fun onChangeAccountClicked(view: View) {
        activity?.let { QuickLoginProtocol.showLoading(it) }
        binding.btnRight.isEnabled = false
        // This follows the same pattern as the cancel button. The resulting status from the view
        // model, not this lambda, moves the dialog to the next screen.
        viewModel.requestSwitchOrder { binding.btnRight.isEnabled = true; activity?.let { QuickLoginProtocol.dismissLoading(it) } }
    }

    /**
     * The dialog is dismissed first, so the dismiss callback runs before the view model opens more
     * accounts.
     */
    private fun onCancelSwitchClicked(view: View) {
        dismiss()
        viewModel.lookMoreAccounts()
    }

    /**
     * True signals going straight to login, the same value the success timer passes.
     */
    private fun onSwitchNowClicked(status: ReplaceOrderStatus, view: View) {
        dismiss()
        viewModel.showNewOrderOnSuccess(status, true)
    }

    /**
     * False asks the view model to show the new order instead of logging in at once.
     */
    private fun onViewOrderClicked(status: ReplaceOrderStatus, view: View) {
        dismiss()
        viewModel.showNewOrderOnSuccess(status, false)
    }

    private fun onRetryClicked(error: SwitchOrderError, view: View) {
        dismiss()
        viewModel.sendSwitchFailToFront(error.reason)
    }

    /**
     * This only closes the dialog; the companion callback then fires from onDismiss.
     */
    private fun onDismissClicked(view: View) {
        dismiss()
    }
}
