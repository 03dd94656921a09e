/*
 * Tests the VPN accelerator that a login brings up. A page call starts VPNProxyActivity for a
 * result. The helper grants its consent request, replays the connect_vpn command on
 * VpnAliveService, and hands the proxy the service's binder. It then waits for the proxy to finish
 * and passes its result back to the home screen. A receiver registered at construction collects
 * the reconnect receipt and completion broadcasts. The tests check the connection, the reconnect
 * exchange, the server's retry count, and that a game exit is reported and stops the service.
 */
package com.quamedex.autologin.func.vpn

import android.Manifest
import android.app.Activity
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.elbetor.ra.MainActivity
import com.elbetor.ra.webview.WebAppInterface
import com.quamedex.autologin.StandIn
import com.quamedex.autologin.func.vpn.alive.AliveServiceConnection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** The VPN accelerator as a login brings it up: VPNProxyActivity, VpnAliveService and its broadcasts. */
@RunWith(RobolectricTestRunner::class)
class VpnTest {
    private val app = StandIn.app()
    /**
     * A copy-on-write list lets the polls read it while the receiver appends.
     */
    private val broadcasts = CopyOnWriteArrayList<Intent>()

    init {
        shadowOf(app).grantPermissions(
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Both app answers, receipt and complete, go to one receiver, and the tests tell them
        // apart by the end of the action.
        val filter = IntentFilter("com.quamedex.game.client.fl.vpn.reconnect.receipt")
        filter.addAction("com.quamedex.game.client.fl.vpn.reconnect.complete")
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                broadcasts += intent
            }
        }, filter, Context.RECEIVER_EXPORTED)
    }

    /** Asks for the code's account and runs the accelerator screen and service it starts; the screen's result. */
    private fun connect(home: MainActivity, code: String): Int {
        (shadowOf(home.binding.webView).getJavascriptInterface("Android") as WebAppInterface).upAccount(code)
        val request = StandIn.awaitValue { shadowOf(home).nextStartedActivityForResult }!!
        assertEquals(VPNProxyActivity::class.java.name, request.intent.component?.className)
        val proxy = Robolectric.buildActivity(VPNProxyActivity::class.java, request.intent).setup().get()
        // If the proxy asked for a result, such as VPN consent, it is answered as granted. If it
        // asked for nothing, nothing is answered.
        shadowOf(proxy).nextStartedActivityForResult?.let { shadowOf(proxy).receiveResult(it.intent, Activity.RESULT_OK, null) }
        // Started services whose event_name is not connect_vpn are taken off the queue and
        // skipped.
        val start = StandIn.awaitValue { shadowOf(app).nextStartedService?.takeIf { it.getStringExtra("event_name") == "connect_vpn" } }!!
        // The service class is loaded by name and checked to be a Service.
        val serviceClass = Class.forName("com.quamedex.autologin.func.vpn.alive.VpnAliveService").asSubclass(Service::class.java)
        val service = Robolectric.buildService(serviceClass, start).create().startCommand(0, 1).get()
        // the system's answer to VPNProxyActivity's bindService, which Robolectric does not give
        AliveServiceConnection().onServiceConnected(start.component, service.onBind(start))
        // The proxy gets up to 20 seconds to finish once the service is connected.
        StandIn.awaitValue(20_000) { proxy.isFinishing.takeIf { it } }
        val result = shadowOf(proxy).resultCode
        shadowOf(home).receiveResult(request.intent, result, null)
        return result
    }

    private fun pageResult(home: MainActivity, code: String) = StandIn.awaitValue { StandIn.upAccountCallback(home, code) }!!

    @Test
    fun aVpnOrderConnectsFirstAndAnswersReconnectRequests() {
        val home = StandIn.home()
        assertEquals(Activity.RESULT_OK, connect(home, "UC7001"))
        assertTrue(pageResult(home, "UC7001").startsWith("window.AndroidCallback('upAccount',-1,"))

        // The request must be answered with a receipt that echoes the same currentIp. The execute
        // broadcast must then end in a completion with vpn_success true.
        app.sendBroadcast(Intent("com.quamedex.game.client.vpnproxy.reconnect.request").putExtra("currentIp", "127.0.0.1"))
        val receipt = StandIn.awaitValue { broadcasts.firstOrNull { it.action!!.endsWith("receipt") } }!!
        assertEquals("127.0.0.1", receipt.getStringExtra("currentIp"))
        app.sendBroadcast(Intent("com.quamedex.game.client.vpnproxy.reconnect.execute").putExtra("currentIp", "127.0.0.1"))
        val complete = StandIn.awaitValue(20_000) { broadcasts.firstOrNull { it.action!!.endsWith("complete") } }!!
        assertTrue(complete.getBooleanExtra("vpn_success", false))
    }

    @Test
    fun aRetryAnswerReconnectsUntilTheServerAccepts() {
        val home = StandIn.home()
        assertEquals(Activity.RESULT_OK, connect(home, "UC7002"))
        // After connect returned RESULT_OK, the count the server keeps under vpn.retries must be
        // 0.
        assertEquals(0, StandIn.server.order("UC7002").getAsJsonObject("vpn").get("retries").asInt)
    }

    @Test
    fun theExitOfAMatchingGameIsReportedAndStopsTheService() {
        val home = StandIn.home()
        assertEquals(Activity.RESULT_OK, connect(home, "UC7003"))
        // The login callback is awaited first, so the order is fully logged in before any exit is
        // sent.
        pageResult(home, "UC7003")
        // Two exits with different quickType values are sent, but only one exit log may appear. So
        // only the exit matching the order is reported.
        app.sendBroadcast(Intent("com.quamedex.game.client.vpnproxy.exit").putExtra("quickType", "1.3-scan"))
        app.sendBroadcast(Intent("com.quamedex.game.client.vpnproxy.exit").putExtra("quickType", "1.5-vbox"))
        val vpn = StandIn.server.order("UC7003").getAsJsonObject("vpn")
        val exits = StandIn.awaitValue {
            vpn.getAsJsonArray("ext_logs")?.count { it.asJsonObject.get("remark")?.asString == "exit" }?.takeIf { it > 0 }
        }
        assertEquals(1, exits)
        // The reported exit must also stop VpnAliveService.
        assertTrue(StandIn.awaitValue { shadowOf(app).nextStoppedService?.takeIf { it.component?.className?.endsWith("VpnAliveService") == true } } != null)
    }
}
