package com.quamedex.autologin.weixin.wxassist;

/**
 * Abstract base with no members; it cannot be instantiated itself.
 */
public abstract class WxAssistBase {
}
