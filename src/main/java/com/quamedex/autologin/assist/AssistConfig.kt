/*
 * Holds the settings for an assist login task, collected through a chained Builder that needs a
 * token and taskId up front and whose fields are copied into read-only properties when build()
 * runs. The Activity is kept only through a WeakReference marked @Transient, so Java serialization
 * leaves it out and it may be cleared once the Activity is collected.
 */
package com.quamedex.autologin.assist

import android.app.Activity
import java.io.Serializable
import java.lang.ref.WeakReference

/**
 * The builder is itself kept as a private property, so serializing a config also serializes its
 * Builder.
 */
class AssistConfig(private val builder: Builder) : Serializable {

    val token: String = builder.token

    val deviceInfo: String?

    val progressText: List<String>

    val taskId: String

    @Transient
    val weakContext: WeakReference<Activity>?

    val verifyUrl: String?

    val timeout: Int

    val countDown: Int

    val deviceId: String?

    init {
        this.deviceInfo = builder.deviceInfo
        // This is the builder's own list, not a copy, so later progressText calls on the same
        // builder also show up here.
        this.progressText = builder.progressText
        this.taskId = builder.taskId
        this.weakContext = builder.weakActivity
        this.verifyUrl = builder.verifyUrl
        this.timeout = builder.timeout
        this.countDown = builder.countDown
        this.deviceId = builder.did
    }

    class Builder(val token: String, val taskId: String) : Serializable {
        internal var deviceInfo: String? = null
        internal var progressText: MutableList<String> = ArrayList()
        internal var debug: Boolean = false
        @Transient
        internal var weakActivity: WeakReference<Activity>? = null
        internal var verifyUrl: String? = null
        /**
         * Unless overridden, timeout is 600 and countDown is 300.
         */
        internal var timeout = 600
        internal var countDown = 300
        internal var did: String? = null

        fun withActivity(activity: Activity): Builder {
            this.weakActivity = WeakReference(activity)
            // deviceInfo is only set here, so without withActivity it stays null.
            this.deviceInfo = DeviceUtils.getGameDeviceInfo(activity)
            return this
        }

        fun verifyUrl(verifyUrl: String?): Builder {
            this.verifyUrl = verifyUrl
            return this
        }

        fun timeout(timeout: Int): Builder {
            this.timeout = timeout
            return this
        }

        fun countDown(countDown: Int): Builder {
            this.countDown = countDown
            return this
        }

        fun deviceId(deviceId: String?): Builder {
            this.did = deviceId
            return this
        }

        fun progressText(texts: List<String>?): Builder {
            // A null list is ignored, and repeated calls append rather than replace: ["a"] then
            // ["b"] gives ["a", "b"].
            if (texts != null) this.progressText.addAll(texts)
            return this
        }


        fun build(): AssistConfig {
            return AssistConfig(this)
        }
    }

}
