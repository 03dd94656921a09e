package com.quamedex.autologin.weixin.wxassist;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Captures List<? extends String> so that Gson can build a list of strings.
 */
public final class WxListTypeToken extends TypeToken<List<? extends String>> {
}
