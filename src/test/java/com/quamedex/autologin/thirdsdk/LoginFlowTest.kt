package com.quamedex.autologin.thirdsdk

import android.Manifest
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.elbetor.ra.MainActivity
import com.quamedex.autologin.StandIn
import com.quamedex.autologin.common.utils.Base64Utils
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.autologin.core.strategy.QuickLoginEvent
import com.quamedex.autologin.core.strategy.QuickLoginProtocol
import com.quamedex.autologin.core.widget.QLTipDialog
import com.quamedex.standin.GameHosts
import java.io.File
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** startGame as the page starts it: upAccount on the bridge, the result back in the page. */
@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    private val app = StandIn.app()
    private val activity: MainActivity by lazy { StandIn.home() }

    private fun grant() = shadowOf(app).grantPermissions(
        Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    private fun upAccount(code: String, onDialog: ((QLTipDialog) -> Unit)? = null) = StandIn.upAccount(activity, code, onDialog)

    private fun press(button: Int): (QLTipDialog) -> Unit = { (it.dialog as AlertDialog).getButton(button).performClick() }

    @Test
    fun cloudLoginsGoToTheCloudHost() {
        grant()
        assertEquals(-1, upAccount("UC1001").first)
        assertTrue(GameHosts.cloudSessions().any { it.startsWith("haima:haima-") })
    }

    @Test
    fun aTokenLoginStartsTheInstalledGame() {
        grant()
        val game = ComponentName("com.example.arena", "com.example.arena.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(game)
        shadowOf(app.packageManager).addIntentFilterForActivity(game, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        assertEquals(-1, upAccount("UC1002").first)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.example.arena", started.component?.packageName)
        assertTrue(started.getStringExtra("ql_login_session")!!.startsWith("token-"))
    }

    @Test
    fun theSandboxTipIsShownOnceAndAMissingGameFails() {
        grant()
        val first = upAccount("UC3001", press(DialogInterface.BUTTON_POSITIVE))
        assertEquals(0 to "游戏启动失败[4]", first)
        assertTrue(QuamedexGameCore.instance.qlCache.vboxGameUpdateIds.split(",").contains("303"))
        assertEquals(0, upAccount("UC3001").first)
    }

    @Test
    fun refusalsAndUnknownsReportTheirCodes() {
        assertTrue(upAccount("UC1001", press(DialogInterface.BUTTON_NEGATIVE)).second.contains("[2]"))
        grant()
        assertTrue(upAccount("UC2002").second.contains("[2]"))
        assertTrue(upAccount("UC3002").second.contains("[7]"))
        // the simulator way answered the page itself: its login does not stay waiting
        assertTrue(StandIn.awaitValue { activity.lifecycleScope.coroutineContext.job.children.none().takeIf { it } } == true)
        assertTrue(upAccount("UC4001").second.contains("[3]"))
        assertEquals("订单已结束[2]", upAccount("UC5001").second)
        assertTrue(upAccount("NOPE").second.contains("订单不存在[1]"))
    }

    @Test
    fun theHelperSwitchesATokenLoginToTheCloudAndAFailedSwitchComesBack() {
        grant()
        assertEquals(0, upAccount("UC1002").first)
        val change = mapOf("quick_type" to "haima", "quick_type_sub" to "account", "source" to "helper")
        QuickLoginProtocol.sendQuickLoginEvent(QuickLoginEvent.Switch13to14("helper", change))
        val session = "haima:haima-" + Base64Utils.encode_MD5("9002haimaaccount")
        assertEquals(session, StandIn.awaitValue { GameHosts.cloudSessions().lastOrNull()?.takeIf { it == session } })

        QuickLoginProtocol.sendQuickLoginEvent(QuickLoginEvent.SwitchAccountFailToFront)
        val back = StandIn.awaitValue { shadowOf(activity.binding.webView).lastEvaluatedJavascript?.takeIf { it.contains("换号失败") } }
        assertTrue(back!!.contains("换号失败，订单 9002[2]"))
    }

    @Test
    fun aScreenshotOfTheGameIsUploadedAsTheOrdersEvidence() {
        grant()
        assertEquals(-1, upAccount("UC1001").first)
        val shot = File(app.cacheDir, "shot-1").apply { writeBytes(ByteArray(512) { it.toByte() }) }
        app.sendBroadcast(
            Intent(QuamedexGameClient.ACTION_PIC_UPLOAD).setPackage(app.packageName).putExtra("path", shot.path).putExtra("is_audit", true)
        )
        val order = StandIn.server.order("UC1001")
        val evidence = StandIn.awaitValue { order.getAsJsonArray("evidence")?.firstOrNull()?.asString }
        assertEquals("orders/9001/shot-1.jpeg audit", evidence)
        assertEquals(512, StandIn.server.storedObject("ql-evidence/orders/9001/shot-1.jpeg")?.size)
        assertTrue(!shot.exists())
    }

    @Test
    fun aWeChatOrderLogsInOnceTheOwnersFaceCheckPassed() {
        val game = ComponentName("com.example.lantern", "com.example.lantern.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(game)
        shadowOf(app.packageManager).addIntentFilterForActivity(game, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        assertEquals(-1, upAccount("UC9001").first)
        assertTrue(StandIn.server.order("UC9001").getAsJsonObject("face").get("passed").asBoolean)
        assertTrue(shadowOf(activity).nextStartedActivity.getStringExtra("ql_login_session")!!.startsWith("wx-"))
    }
}
