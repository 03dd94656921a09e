/*
 * Runs the huoshan cloud game screen. It registers for the cloud host's events of the login's
 * session and forwards each one to HuoShanViewModel. On a first creation it seeds the model from
 * the intent's game info and login type. It closes when the model's exit event fires. The model
 * outlives recreation, so its state is set only once, while the listener and the exit observer are
 * set up again on every creation.
 */
package com.quamedex.autologin.cloudgame.huoshan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.quamedex.shadow.api.lib.AutoLoginType
import com.quamedex.shadow.api.lib.GameInfoVO
import com.quamedex.standin.GameHosts

/**
 * The huoshan cloud game's screen: the cloud host streams the login's game while HuoShanViewModel
 * watches the order, and the host's events of the session go to the model. The model's exit closes
 * it with the exit's data as the result, RESULT_OK when the cloud opened ("status" 1), else
 * RESULT_CANCELED with the reason as r_error_msg.
 */
class HuoShanCloudActivity : AppCompatActivity() {
    private lateinit var vm: HuoShanViewModel
    private lateinit var type: AutoLoginType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vm = ViewModelProvider(this)[HuoShanViewModel::class.java]
        // Both extras are required: intent() below puts them, and a start without them crashes
        // here.
        type = intent.getParcelableExtra(ARG_LOGIN_TYPE)!!
        GameHosts.listen(type.session, object : GameHosts.CloudListener {
            override fun onVpnState(status: Int, remark: String, ip: String) {
                vm.reportCloudVPN(status, remark, ip)
            }

            override fun onScreenShot(fileName: String, filePath: String) {
                vm.uploadScreenShot(fileName, filePath)
            }

            override fun onOpenResult(success: Boolean, msg: String) {
                vm.onOpenBackClick(success, msg)
            }
        })
        if (savedInstanceState == null) {
            vm.state = GameState(
                intent.getParcelableExtra(ARG_GAME_INFO_VO)!!,
                (type.huoShan ?: HuoShanVO()).copy(quickTypeSub = type.quickTypeSub, userId = type.session)
            )
            vm.roundInfo = GameHosts.cloudRound(type.session)
            vm.roundState = vm.roundInfo
            // Must exist before the observer below subscribes to it.
            vm.exitEvent = MutableLiveData()
            vm.readyPlay(this)
        }
        vm.exitEvent.observe(this) {
            val reason = it.data.getStringExtra("reason")
            // A missing status reads as 0 and gives RESULT_CANCELED. putExtra returns the same
            // intent, so the result keeps every extra of the exit plus the reason under
            // r_error_msg.
            setResult(if (it.data.getIntExtra("status", 0) == 1) RESULT_OK else RESULT_CANCELED, it.data.putExtra("r_error_msg", reason))
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        vm.checkOrderValid()
    }

    override fun onDestroy() {
        // Clears the listener so the session's events stop reaching this destroyed screen.
        GameHosts.listen(type.session, null)
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back does not close the screen here: this screen finishes only in the exit observer
        // above, once the model emits.
        vm.exitWith("用户退出")
    }

    companion object {
        const val ARG_GAME_INFO_VO = "gameInfoVO"
        const val ARG_LOGIN_TYPE = "loginType"

        fun intent(context: Context, gameInfo: GameInfoVO, type: AutoLoginType): Intent =
            Intent(context, HuoShanCloudActivity::class.java).putExtra(ARG_GAME_INFO_VO, gameInfo).putExtra(ARG_LOGIN_TYPE, type)
    }
}
