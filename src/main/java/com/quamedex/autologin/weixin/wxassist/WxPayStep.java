package com.quamedex.autologin.weixin.wxassist;

public final class WxPayStep extends WxAssistState {
    /**
     * Shared stateless instance; reuse INSTANCE instead of constructing another.
     */
    public static final WxPayStep INSTANCE = new WxPayStep();
}
