package com.quamedex.autologin.weixin.wxassist;

public final class WxSignStep extends WxAssistState {
    /**
     * One shared instance; the class carries no data of its own.
     */
    public static final WxSignStep INSTANCE = new WxSignStep();
}
