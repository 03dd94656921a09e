package com.quamedex.autologin.weixin.wxassist;

import com.google.gson.reflect.TypeToken;

/**
 * Subclassing TypeToken keeps the generic type visible to Gson at runtime.
 */
public final class WxStepTypeToken extends TypeToken<WxAssistState> {
}
