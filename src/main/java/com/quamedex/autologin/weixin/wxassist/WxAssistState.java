package com.quamedex.autologin.weixin.wxassist;

/**
 * Abstract base for the step singletons WxLoginStep, WxSignStep and WxPayStep.
 */
public abstract class WxAssistState {
}
