/*
 * Turns backend login-type codes into the string constants that name the supported login methods,
 * and turns those constants into analytics page names. toQLSupportType is the path from raw codes,
 * and its result feeds the String extension toTrackingScreen. Unknown codes or types become "" in
 * both directions. TYPE_1_3_TOKEN and TYPE_1_5_ACCESSIBILITY have page names, but toQLSupportType
 * never returns them.
 */
package com.quamedex.autologin.core.strategy

class QLSupportType {
    companion object {
        //1.4 接入系列设备
        const val TYPE_1_4_NENLY = "nenly"

        //1.4 接入系列设备
        const val TYPE_1_4_HAIMA = "haima"

        //1.4 接入系列设备
        const val TYPE_1_4_HUOSHAN = "huoshan"

        //1.5 接入系列设备，沙盒
        const val TYPE_1_5_VBOX = "1.5-vbox"

        //1.5 接入系列设备，模拟上号
        const val TYPE_1_5_ACCESSIBILITY = "1.5-accessibility"

        //4.0 接入系列设备
        const val TYPE_4_0_VMOS = "vmos"

        //2.3 接入系列设备，扫码上号
        const val TYPE_2_3_SCAN = "2.3-scan"

        //1.3 接入系列设备，token 上号
        const val TYPE_1_3_TOKEN = "1.3-token"

        //1.3 接入系列设备，扫码上号
        const val TYPE_1_3_SCAN = "1.3-scan"

        //1.1.1 接入系列设备，扫码上号
        @Deprecated("")
        const val TYPE_1_1_1_SCAN = "1.1.1-scan"

        //微信账密 接入系列设备
        const val TYPE_WX_ACCOUNT = "wx-account"

        //微信 ipad 接入系列设备
        const val TYPE_WX_IPAD = "wx-ipad"

        //微信模拟器 接入系列设备
        const val TYPE_WX_SIMULATOR = "wx-simulator"

        //微信火山云 接入系列设备
        const val TYPE_WX_HS_CLOUD_WX = "wx-hscloudwx"

        //微信 云天 接入系列设备
        const val TYPE_WX_CLOUD_SKY = "wx-cloudsky"


        /**
         * Several raw codes can share one type; for example, "haima2" gives TYPE_1_4_HAIMA, and
         * "84" gives TYPE_1_1_1_SCAN.
         */
        @JvmStatic
        fun toQLSupportType(quickType: String, quickTypeSub: String?): String {
            // Matching is exact and case-sensitive, so "Haima" or " haima" falls through to the
            // empty result.
            when (quickType) {
                "wx_a" -> return TYPE_WX_SIMULATOR
                "haima" , "haima2" -> return TYPE_1_4_HAIMA
                "nianli" -> return TYPE_1_4_NENLY
                "huoshan" -> return TYPE_1_4_HUOSHAN
                "server" -> return TYPE_1_3_SCAN
                "wx_account" -> return TYPE_WX_ACCOUNT
                "vmos" -> return TYPE_4_0_VMOS
                "zz23" -> return TYPE_2_3_SCAN
                "vbox" -> return TYPE_1_5_VBOX
                "wx_server" -> return TYPE_WX_IPAD
                "wx_huoshan" -> return TYPE_WX_HS_CLOUD_WX
                "cloudsky" -> return TYPE_WX_CLOUD_SKY
                "weblogin", "84","88" -> return TYPE_1_1_1_SCAN
            }
            // The empty string marks a code that has no mapping.
            return ""
        }

        /**
         * 上号方式对应的埋点页面名称 */
        fun String.toTrackingScreen(): String {
            // Matching is plain text equality with the constants, so any string with the same text
            // matches, wherever it came from.
            return when (this) {
                TYPE_1_3_TOKEN -> {
                    "1.3服务器Token上号"
                }
                TYPE_1_3_SCAN -> {
                    "1.3QQ授权登录"
                }
                TYPE_2_3_SCAN -> {
                    "2.3QQ授权登录"
                }
                TYPE_1_5_ACCESSIBILITY -> {
                    "1.5模拟上号"
                }
                TYPE_1_5_VBOX -> {
                    "1.5沙盒上号"
                }
                TYPE_1_4_NENLY -> {
                    "1.4念力云上号"
                }
                TYPE_1_4_HAIMA -> {
                    "1.4海马云上号"
                }
                TYPE_1_4_HUOSHAN -> {
                    "1.4火山云上号"
                }
                TYPE_4_0_VMOS -> {
                    "4.0vmos上号"
                }
                TYPE_WX_ACCOUNT -> {
                    "微信账密上号"
                }
                TYPE_WX_IPAD -> {
                    "微信Ipad上号"
                }
                TYPE_WX_SIMULATOR -> {
                    "微信模拟器上号"
                }
                TYPE_WX_CLOUD_SKY -> {
                    "微信云天上号"
                }
                TYPE_WX_HS_CLOUD_WX -> {
                    "微信火山云上号"
                }
                // The deprecated scan type has no page name and gets the same empty string as an
                // unknown type.
                TYPE_1_1_1_SCAN -> ""
                else -> ""
            }
        }
    }
}
