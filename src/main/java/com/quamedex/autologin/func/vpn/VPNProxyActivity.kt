/*
 * Brings the accelerator up in two possible paths: when the system still needs VPN consent,
 * onCreate opens its dialog and onActivityResult continues, otherwise onCreate goes straight to
 * startVpn. startVpn first listens to VpnAliveService.vpnStateEvents, then starts the service with
 * the "connect_vpn" event and the order's game info, then binds it through AliveServiceHolder. The
 * events that come back decide the result, and end is the one place that sets it and closes the
 * screen.
 */
package com.quamedex.autologin.func.vpn

import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.quamedex.autologin.func.vpn.alive.AliveServiceHolder
import com.quamedex.autologin.func.vpn.alive.VpnAliveService
import com.quamedex.autologin.func.vpn.alive.VpnConnectedEvent
import com.quamedex.autologin.func.vpn.alive.VpnErrorEvent
import com.quamedex.autologin.func.vpn.alive.VpnToastEvent
import com.quamedex.shadow.api.lib.GameInfoVO
import kotlinx.coroutines.launch

/**
 * Brings the order's VPN accelerator up before the login: asks for the VPN permission, starts and
 * binds VpnAliveService, and ends RESULT_OK once the accelerator is connected, RESULT_CANCELED when
 * the permission is refused or the accelerator fails.
 */
class VPNProxyActivity : AppCompatActivity() {
    /**
     * Guards startVpn so that it runs once per activity instance; a second run would add another
     * collector and start the service again.
     */
    private var started = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(this))
        // Returns null when this app already holds VPN consent, or the system's consent Intent
        // when the user must still agree.
        val permission = VpnService.prepare(this)
        if (permission != null) startActivityForResult(permission, REQUEST_VPN_PERMISSION) else startVpn()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of any other request are left alone.
        if (requestCode != REQUEST_VPN_PERMISSION) return
        if (resultCode == RESULT_OK) startVpn() else end(RESULT_CANCELED)
    }

    private fun startVpn() {
        if (started) return
        started = true
        lifecycleScope.launch {
            // Each emission is a list of events, handled in order; the collector lives in
            // lifecycleScope, so it stops when the activity is destroyed.
            VpnAliveService.vpnStateEvents.collect { events ->
                events.forEach {
                    when (it) {
                        is VpnConnectedEvent -> end(RESULT_OK)
                        is VpnErrorEvent -> end(RESULT_CANCELED)
                        is VpnToastEvent -> Toast.makeText(this@VPNProxyActivity, it.message, Toast.LENGTH_SHORT).show()
                        else -> Unit
                    }
                }
            }
        }
        // Passed to the service unchanged; it is null when the caller put no game info in the
        // Intent.
        val gameInfo = intent.getParcelableExtra<GameInfoVO>(ARG_GAME_INFO_VO)
        startService(
            Intent(this, VpnAliveService::class.java).putExtra("event_name", "connect_vpn").putExtra(ARG_GAME_INFO_VO, gameInfo)
        )
        // Binding through the holder stores the binder there, so that clearAliveHolder can later
        // unbind and stop the service.
        AliveServiceHolder.bind(this)
    }

    private fun end(result: Int) {
        setResult(result)
        finish()
    }

    companion object {
        const val ARG_GAME_INFO_VO = "gameInfoVO"
        /**
         * Matched in onActivityResult to recognise the consent dialog's answer.
         */
        private const val REQUEST_VPN_PERMISSION = 7001
    }
}
