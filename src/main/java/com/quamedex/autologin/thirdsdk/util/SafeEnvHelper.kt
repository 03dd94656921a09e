/*
 * Gathers device-environment risk flags from the safe-env checkers into one JSON string, caches it
 * in a shared field, and also produces timestamped digests of the identity SDK's device ids and a
 * hex digest of an app's signing certificate. getSafeEnvInfo builds the JSON only while the cache
 * is null or empty, so later calls return the same string until cachedSafeEnv is changed. The
 * token methods hash an id joined with the current millis, so two calls almost never match.
 * getPackageSignatureDigest reads the package's first signature and hands its bytes to
 * digestToHex.
 */
package com.quamedex.autologin.thirdsdk.util

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.quamedex.autologin.common.ext.AppLogger
import com.quamedex.autologin.common.utils.HashUtils
import com.quamedex.safe.env.DFSafeBootLoadChecker
import com.quamedex.safe.env.DFSafeBootLoadAttestationChecker
import com.quamedex.safe.env.DFSafeEmulatorChecker
import com.quamedex.safe.env.DFSafeNativeChecker
import com.quamedex.safe.env.DFSafeNetChecker
import com.quamedex.safe.env.DFSafeRiskyAppChecker
import com.quamedex.safe.env.DFSafeRootChecker
import com.quamedex.safe.env.DFSafeUtil
import com.quamedex.safe.env.DFSafeVirtualAppChecker
import com.quamedex.sdk.identity.DFIdentity
import com.orhanobut.logger.Logger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import org.json.JSONObject

/**
 * 设备安全环境信息
 */
object SafeEnvHelper {

    /**
     * Public and mutable, so other code can clear it to force a rebuild; set to "" when building
     * fails, and because empty fails the check below, the next call tries again.
     */
    var cachedSafeEnv: String? = null

    /**
     * Returns the cached JSON, building it first when needed, or "" when nothing usable was
     * produced.
     */
    fun getSafeEnvInfo(ctx: Context): String {
        if (TextUtils.isEmpty(cachedSafeEnv)) {
            try {
                val jo = JSONObject()
                jo.put("riskApps", DFSafeRiskyAppChecker.getRiskyApp(ctx))
                jo.put("isDebuggerConnected", DFSafeUtil.isDebugConnection())
                jo.put("frida", DFSafeNativeChecker.getInstance().isFridaHooking)
                jo.put("xposed", DFSafeNativeChecker.getInstance().isXposedHooking)
                jo.put("adbEnable", DFSafeUtil.isAdbEnable(ctx))
                jo.put("isRoot", DFSafeRootChecker.isRootSystem())
                jo.put("isWifiProxy", DFSafeNetChecker.isWifiProxy(ctx))
                jo.put("isVirtual", DFSafeEmulatorChecker.isEmulator(ctx))
                jo.put("isVirtualApp", DFSafeVirtualAppChecker.isVirtualApp(ctx))
                // True only when getBootloaderState returns exactly 1; any other value gives
                // false.
                jo.put(
                    "bootLoaderUnlock",
                    DFSafeBootLoadChecker.getBootloaderState() == 1
                )
                // bootloader 状态检测
                try {
                    // Each key calls getNewInstance separately, so the attestation state is read
                    // twice; if the second read throws, bootLoadIsUnlock stays in the object while
                    // bootLoadIsUnKnown is missing.
                    jo.put(
                        "bootLoadIsUnlock",
                        DFSafeBootLoadAttestationChecker.getNewInstance(ctx).bootLoaderState == DFSafeBootLoadAttestationChecker.BOOTLOADER_STATES.BOOTLOADER_UNLOCKED
                    )
                    jo.put(
                        "bootLoadIsUnKnown",
                        DFSafeBootLoadAttestationChecker.getNewInstance(ctx).bootLoaderState == DFSafeBootLoadAttestationChecker.BOOTLOADER_STATES.BOOTLOADER_UNKNOWN
                    )
                } catch (e: Throwable) {
                    Logger.t("SafeEnv").e(e, "")
                }

                Logger.t("SafeEnv").json(jo.toString())
                // Cached only after every outer put succeeded; a throw from any of them skips this
                // and stores "" instead.
                cachedSafeEnv = jo.toString()
            } catch (e: Throwable) {
                Logger.t("SafeEnv").e(e, "")
                cachedSafeEnv = ""
            }
        }
        // Also maps the literal text "null" to "", so callers get either real JSON or an empty
        // string.
        return if (!cachedSafeEnv.isNullOrEmpty() && cachedSafeEnv != "null") cachedSafeEnv!! else ""
    }

    /**
     * Digest of getXDid1 with the millis appended, e.g. id "abc" at ts 1234 hashes "abc1234";
     * returns "" when the identity SDK is not initialised, the digest is null, or anything throws.
     */
    fun getDid1Token(): String {
        val ts = System.currentTimeMillis()
        var digest = ""
        try {
            if (DFIdentity.Manager.isInit()){
                digest = HashUtils.digest(DFIdentity.Manager.getXDid1() + ts, "") ?: ""
            }
        } catch (e: Throwable) {
            AppLogger.e(e)
        }
        return digest
    }

    /**
     * Same as getDid1Token but over getXDid2.
     */
    fun getDid2Token(): String {
        val ts = System.currentTimeMillis()
        var digest = ""
        try {
            if (DFIdentity.Manager.isInit()){
                digest = HashUtils.digest(DFIdentity.Manager.getXDid2() + ts, "") ?: ""

            }
        } catch (e: Throwable) {
            AppLogger.e(e)
        }
        return digest
    }

    /**
     * 获取签名摘要
     */
    fun getPackageSignatureDigest(context: Context, packageName: String): String {
        var digest = ""
        try {
            // Only the first signature is used; an unknown package or a digest-algorithm error is
            // printed and leaves the result "".
            val data =
                context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toByteArray()
            digest = digestToHex(data) ?: ""
        } catch (pe: PackageManager.NameNotFoundException) {
            pe.printStackTrace()
        } catch (ne: NoSuchAlgorithmException) {
            ne.printStackTrace()
        }
        return digest
    }

    /**
     * 计算摘要并转为十六进制字符串。
     *
     * @param data     原始数据
     * @return hex String
     */
    @Throws(NoSuchAlgorithmException::class)
    fun digestToHex(data: ByteArray?): String? {
        val digest = MessageDigest.getInstance("")
        digest.update(data)
        val messageDigest = digest.digest()

        // Create Hex String
        if (messageDigest == null) {
            return null
        }
        // Capacity of two hex characters per digest byte.
        val hexString = StringBuilder(2 * messageDigest.size)
        for (aMessageDigest in messageDigest) {
            // Masking with 0xFF turns a signed byte such as -1 into 255, giving "ff" instead of a
            // sign-extended value.
            var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
            // Left-pads single-digit values, e.g. 10 gives "a" and becomes "0a", so every byte
            // takes exactly two characters.
            while (h.length < 2) h = "0$h"
            hexString.append(h)
        }
        return hexString.toString()
    }
}
