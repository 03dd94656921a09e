package com.quamedex.autologin.weixin.wxassist;

public final class WxLoginStep extends WxAssistState {
    /**
     * Shared stateless instance; use INSTANCE rather than creating new objects.
     */
    public static final WxLoginStep INSTANCE = new WxLoginStep();
}
