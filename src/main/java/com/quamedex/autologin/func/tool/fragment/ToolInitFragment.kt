/*
 * Shows the details of an order in rent: its order id, its price with a smaller ¥ sign, a
 * countdown to the end time and a warning banner. onViewCreated gets the clipboard service and
 * then calls renderData, which fills the views once from the activity-scoped ToolsVM and wires the
 * click handlers. The copy, close and relet taps, and the countdown reaching zero, all act on that
 * shared ViewModel, either by calling it or by posting a new state to mutableDetail. The timer
 * started in renderData is stopped in onDestroy.
 */
package com.quamedex.autologin.func.tool.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.quamedex.autologin.common.ext.launch
import com.quamedex.autologin.common.ext.toast
import com.quamedex.autologin.core.databinding.FragmentToolsInitBinding
import com.quamedex.autologin.func.tool.vm.IdleState
import com.quamedex.autologin.func.tool.vm.ReletError
import com.quamedex.autologin.func.tool.vm.ToolsVM
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.delay

class ToolInitFragment : Fragment() {
    private lateinit var binding: FragmentToolsInitBinding
    private val viewModel by activityViewModels<ToolsVM>()
    /**
     * When set before renderData runs, btnToast is shown for 2000 ms and this flag is then reset
     * to false.
     */
    var showingLoading = false

    /**
     * Assigned in onViewCreated, so copyOrderId must not run before the view is created.
     */
    lateinit var clipboardManager: ClipboardManager

    companion object {
        /**
         * The arguments Bundle is attached but left empty.
         */
        fun newInstance(): ToolInitFragment {
            val args = Bundle()
            val fragment = ToolInitFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentToolsInitBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.customTimerView.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        clipboardManager =
            requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        renderData()
    }

    private fun copyOrderId(view: View) {
        val mClipData = ClipData.newPlainText("orderId", viewModel.lastOrderId)
        clipboardManager.setPrimaryClip(mClipData)
        toast("订单号复制成功")
    }

    private fun bindCopyListener() {
        binding.tvCopy.setOnClickListener {
            copyOrderId(it)
        }
    }

    private fun onCloseClick(view: View) {
        viewModel.mutableDetail.postValue(ReletError(closeFloatWindow = false))
    }

    private fun onReletClick(view: View) {
        viewModel.mutableDetail.postValue(IdleState.INSTANCE)
    }

    private fun onKefuClick(view: View) {
        viewModel.openKefuPage()
    }

    private fun renderData() {
        binding.tvOrderId.text = viewModel.lastOrderId
        // The price falls back to "0.00" when renterDetail or pmoney is null.
        val price = viewModel.renterDetail?.pmoney?.toString() ?: "0.00"
        val priceSpanText = SpannableString("¥$price")
        //设置¥符号字体大小为12sp
        val absoluteSizeSpan = AbsoluteSizeSpan(
            (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                12F,
                resources.displayMetrics
            )).toInt()
        )
        // The size span covers only index 0, the ¥ sign, which always leads the text.
        priceSpanText.setSpan(absoluteSizeSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.tvPrice.text = priceSpanText
        bindCopyListener()
        //设置倒计时
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // Nothing is set on the timer when renterDetail, the first order in rent or its etimer is
        // null.
        viewModel.renterDetail?.orderInRent?.firstOrNull()?.etimer?.let {
            try {
                // The end time must match the yyyy-MM-dd HH:mm:ss pattern in the device's default
                // locale. A parse failure is caught below, so only the countdown setup is skipped.
                val futureDate = formatter.parse(it)
                if (futureDate != null) {
                    val diffMs = futureDate.time - System.currentTimeMillis()
                    if (diffMs > 0) {
                        // The tip shows only when 15 minutes or less remain, which is 900,000 ms.
                        binding.llTip.visibility = if (diffMs <= 15 * 60 * 1000) {
                            View.VISIBLE
                        } else
                            View.GONE
                        // The milliseconds are cut down to whole seconds. For example, 3,725,000
                        // ms gives 3725 s, which splits into 1 hour, 2 minutes and 5 seconds.
                        val totalSeconds = (diffMs / 1000).toInt()
                        val hours = totalSeconds / 3600
                        val minutes = totalSeconds % 3600 / 60
                        val seconds = totalSeconds % 60
                        binding.customTimerView.setTimer(hours, minutes, seconds)
                        // Expiry posts ReletError with closeFloatWindow = true, unlike the manual
                        // close, which posts false.
                        binding.customTimerView.start {
                            viewModel.mutableDetail.postValue(ReletError(closeFloatWindow = true))
                        }
                    } else {
                        // An end time that has already passed shows 0:00:00 without starting the
                        // countdown, so the expiry state is not posted from here.
                        binding.llTip.visibility = View.GONE
                        binding.customTimerView.setTimer(0, 0, 0)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val warningText =
            SpannableString("当前订单剩余游戏时间已不足15分钟，如有需要建议尽快续租。")
        val spanTextStartWarning =
            warningText.indexOf("已不足15分钟")
        if (spanTextStartWarning != -1) {
            warningText.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF8855")), spanTextStartWarning,
                spanTextStartWarning + 7,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        binding.tvWarning.text = warningText
        // The close and relet taps post a new state through postValue, so observers of
        // mutableDetail get it on the main thread.
        binding.ivBottomClose.setOnClickListener { onCloseClick(it) }
        binding.tvRelet.setOnClickListener { onReletClick(it) }
        binding.ivKf.setOnClickListener { onKefuClick(it) }
        if (showingLoading) {
            binding.btnToast.visibility = View.VISIBLE
            lifecycleScope.launch {
                delay(2000)
                binding.btnToast.visibility = View.GONE
                showingLoading = false
            }
        }
    }
}
