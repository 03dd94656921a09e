package com.quamedex.autologin.func.help;

import com.google.gson.reflect.TypeToken;

/**
 * Gson type token subclass.
 */
public final class TypeTokenHolder extends TypeToken {
}
