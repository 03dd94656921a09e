package com.quamedex.autologin.thirdsdk

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import com.quamedex.autologin.core.QuamedexGameCore
import com.quamedex.shadow.api.lib.HostAppInfo

/** The results that the SDK hands back to the host besides plain success and failure. */
object QLProtocol {
    /**
     * An emulator-type order that this SDK cannot log in: the host gets its own info and the
     * cached mobile-cloud user back, to log in there.
     */
    fun SimulationFallbackResult(hostAppInfo: HostAppInfo, mobileCloudUserVO: String): ActivityResult =
        ActivityResult(
            Activity.RESULT_CANCELED,
            Intent()
                .putExtra("r_error_msg", "没有可用的快速上号方式，请返回APP及时撤单，租用其他账号游玩[7]")
                .putExtra("r_host_app_info", QuamedexGameCore.instance.toJson(hostAppInfo))
                .putExtra("r_mobile_cloud_user", mobileCloudUserVO)
        )
}
