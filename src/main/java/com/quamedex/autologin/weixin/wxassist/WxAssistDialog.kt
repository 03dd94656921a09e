/*
 * A bottom dialog that, once its view exists, asks WxAssistVM to load face status for a game and
 * reports completion through onDone. newInstance packs the type, game and helper info into
 * arguments, and onAttach reads them back, so the fields are set before onViewCreated uses them.
 * onStart sizes the window and turns off back-press and outside-touch cancelling.
 */
package com.quamedex.autologin.weixin.wxassist

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.viewModels
import com.quamedex.autologin.common.ext.dp
import com.quamedex.autologin.core.widget.TipDialog
import com.quamedex.autologin.func.help.vo.HzHelperInfoVO
import com.quamedex.autologin.thirdsdk.R
import com.quamedex.shadow.api.lib.GameInfoVO

class WxAssistDialog : TipDialog() {

    private var wxType: Int? = null
    private var gameInfo: GameInfoVO? = null
    private var helperInfo: HzHelperInfoVO? = null
    var onDone: ((WxAssistDialog) -> Unit)? = null

    private val viewModel by viewModels<WxAssistVM>()

    companion object {

        fun newInstance(
            type: Int,
            gameInfoVO: GameInfoVO?,
            helperInfo: HzHelperInfoVO?,
        ): WxAssistDialog {
            val dialog = WxAssistDialog()
            val arguments = Bundle()
            // These keys must match the ones read in onAttach.
            arguments.putInt("wx_type", type)
            arguments.putParcelable("gameInfoVO", gameInfoVO)
            arguments.putParcelable("helperInfo", helperInfo)
            dialog.arguments = arguments
            return dialog
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // getInt returns 0 for a missing key, so wxType is null only when arguments itself is
        // null.
        wxType = arguments?.getInt("wx_type")
        gameInfo = arguments?.getParcelable("gameInfoVO")
        helperInfo = arguments?.getParcelable("helperInfo")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Style_QL_Dialog_Bottom)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.ql_wx_dialog_assist,
            container,
            false
        )
    }


    override fun onStart() {
        super.onStart()
        val ctx = context ?: return
        val screenHeight = ctx.resources.displayMetrics.heightPixels
        // For example, a 2000px screen at 3x density gives 2000 - 264 = 1736px of height.
        val contentHeight = screenHeight - ctx.dp(88f)
        dialog?.window?.let { window ->
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            val attributes = window.attributes.apply {
                gravity = Gravity.BOTTOM
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = contentHeight
            }
            window.setWindowAnimations(R.style.Style_QL_Dialog_Bottom)
            window.attributes = attributes
        }
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no gameInfo nothing is loaded, so onDone is never called.
        gameInfo?.let { gameInfo ->
            val type = wxType ?: 1
            // A missing helperBtn falls back to 0, and a null wxType falls back to 1.
            viewModel.loadFaceStatus(requireActivity(), gameInfo, helperInfo?.helperBtn ?: 0, type) {
                // The labeled this passes the dialog itself to the callback.
                onDone?.invoke(this@WxAssistDialog)
            }
        }
    }

}
