/*
 * Shows the panel for extending a rental and shares state with the activity-scoped ToolsVM.
 * onViewCreated wires the buttons and builds a TimeAdapter capped by renterDetail.hzq. When the
 * cap is nonzero, it preselects the "1" row and shows its price. Each later selection reprices
 * through updatePrice. Confirm reads the adapter's current selection to build the order request
 * for submitOrder. Close and cancel post events to mutableDetail instead.
 */
package com.quamedex.autologin.func.tool.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.databinding.ListPanelBinding
import com.quamedex.autologin.func.tool.vm.InitEvent
import com.quamedex.autologin.func.tool.vm.ReletError
import com.quamedex.autologin.func.tool.vm.ToolsVM

class ToolPreReletFragment : Fragment() {


    companion object {
        fun newInstance(): ToolPreReletFragment = ToolPreReletFragment().apply {
            arguments = Bundle()
        }
    }

    val viewModel: ToolsVM by activityViewModels()
    private var timeAdapter: TimeAdapter? = null

    private lateinit var binding: ListPanelBinding

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ListPanelBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindListeners()

        // A missing cap becomes Int.MAX_VALUE, so no option is grayed out. A cap of 0 grays out
        // every option. That case shows the header, hides titleText (the confirm button), and
        // skips the preselection and the initial price.
        val maxHours = viewModel.renterDetail?.hzq ?: Int.MAX_VALUE
        timeAdapter = TimeAdapter(maxHours).apply {
            onItemSelectedListener = { time ->
                updatePrice(time.toIntOrNull() ?: 1)
            }
        }
        binding.list.adapter = timeAdapter

        if (maxHours == 0) {
            binding.header.visibility = View.VISIBLE
            binding.titleText.visibility = View.GONE
        } else {
            binding.header.visibility = View.GONE
            binding.titleText.visibility = View.VISIBLE
            
            if (maxHours < 24) {
                timeAdapter?.let { adapter ->
                    val timeOptions = adapter.timeOptions
                    // mapNotNull drops any option that is not numeric before the comparison.
                    val availableTimes = timeOptions.mapNotNull { it.toIntOrNull() }
                    // Largest offered duration that still fits the allowed rent hours
                    val maxAvailable = availableTimes.filter { it <= adapter.maxRentHours }.maxOrNull() ?: 1
                    binding.footerText.text = "当前货架最大可续租时间为" + maxAvailable + "小时"
                    binding.footerText.visibility = View.VISIBLE
                } ?: run {
                    binding.footerText.visibility = View.GONE
                }
            } else {
                binding.footerText.visibility = View.GONE
            }
            
            // Preselects the "1" row and rebinds the previous and new rows. The price is set for
            // one hour even when no "1" option exists.
            timeAdapter?.apply {
                val oneIndex = timeOptions.indexOf("1")
                if (oneIndex != -1) {
                    val prevIndex = selectedPosition
                    selectedPosition = oneIndex
                    notifyItemChanged(prevIndex)
                    notifyItemChanged(oneIndex)
                }
                updatePrice(1)
            }
        }
    }

    /**
     * The price is per-hour pmoney times the hours, so pmoney 2.5 and 4 hours gives 10.00. When
     * isZhwApp is true and hours is 10 or 24, a matching priceMap entry's money replaces the
     * product. Without such an entry, it falls back to the product.
     */
    private fun updatePrice(hours: Int) {
        val singlePrice = viewModel.renterDetail?.pmoney?.toFloat() ?: 0f
        val total = if (QuamedexGameCore.instance.isZhwApp()
            && (hours == 10 || hours == 24)
        ) {
            viewModel.renterDetail?.priceMap?.firstOrNull {
                it.time == hours
            }?.money ?: (singlePrice * hours)
        } else {
            singlePrice * hours
        }
        binding.subtitleText.text = "%.2f".format(total)
    }

    private fun bindListeners() {
        binding.banner.setOnClickListener { v -> onCloseClick(v) }
        binding.emptyView.setOnClickListener { v -> onCancelOrderClick(v) }
        // Shows the raw per-hour pmoney, unformatted, or "0.00" when it is missing.
        binding.statusText.text = viewModel.renterDetail?.pmoney?.toString() ?: "0.00"
        binding.titleText.setOnClickListener { v -> onConfirmClick(v) }
    }

    private fun onCloseClick(view: View) {
        // postValue delivers the event to mutableDetail observers asynchronously on the main
        // thread.
        viewModel.mutableDetail.postValue(ReletError(false))
    }

    private fun onCancelOrderClick(view: View) {
        viewModel.mutableDetail.postValue(InitEvent(viewModel.lastOrderId.orEmpty()))
    }

    private fun onConfirmClick(view: View) {
        AppLogger.i("确认续租")
        // Falls back to "1" when no row is selected or the adapter does not exist.
        val selectedTime = timeAdapter?.let { adapter ->
            if (adapter.selectedPosition != -1) {
                adapter.timeOptions[adapter.selectedPosition]
            } else {
                "1"
            }
        } ?: "1"
        // The rate type is 1 by default. For 10 or 24 hours with isZhwApp, it takes the type from
        // the matching priceMap entry, or 0 when there is none.
        val rentType =
            if (
                QuamedexGameCore.instance.isZhwApp()
                && (selectedTime == "10" || selectedTime == "24")
            ) {
                viewModel.renterDetail?.priceMap?.firstOrNull { it.time == selectedTime.toInt() }?.type ?: 0
            } else {
                1
            }

        // rentHours is sent as the option's string, not as a number.
        val body = mutableMapOf<String, Any>("orderId" to viewModel.lastOrderId.orEmpty(),
            "rentType" to rentType,
            "rentHours" to selectedTime,
            "version" to QuamedexGameCore.instance.hostAppInfo.appVersionCode,
            "async_order" to 1)
        // rentType and selectedTime are also passed separately alongside the body.
        viewModel.submitOrder(body, rentType,selectedTime)
    }
}
