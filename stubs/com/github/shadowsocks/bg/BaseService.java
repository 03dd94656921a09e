package com.github.shadowsocks.bg;

import android.util.Base64;

/** Stand-in for the VPN core (a device here): its service states and its ACL decoding. */
public final class BaseService {
    private BaseService() {
    }

    public enum State {
        Idle, Connecting, Connected, Stopping, Stopped
    }

    /** The ACL rules in the given text, which the server sends Base64-encoded; throws on anything else. */
    public static String decryptAclRules(String content, int mode) {
        return new String(Base64.decode(content.trim(), Base64.NO_WRAP));
    }
}
