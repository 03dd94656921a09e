package com.ishumei.l111l11111I1l.l1111l111111Il;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public final class l111l1111l1Il extends l111l1111lI1l {
    private final Context context;

    public l111l1111l1Il(Context context) {
        this.context = context;
    }

    // Reads the OAID from the Nubia identity content provider; returns "" when unavailable.
    @Override
    public final String l1111l111111Il() {
        Bundle bundle;
        int code = -1;
        Uri uri = Uri.parse("content://cn.nubia.identity/identity");
        String oaid = "";
        try {
            ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
            if (client != null) {
                // The client is released once the single call returns or throws, so the provider
                // connection is not held.
                try {
                    bundle = client.call("getOAID", null, null);
                } finally {
                    client.release();
                }
            } else {
                bundle = null;
            }
            if (bundle != null) {
                code = bundle.getInt("code", -1);
            }
            // Only code 0 counts as success. The -1 default also covers a missing bundle or "code"
            // entry, so those cases return "".
            if (code == 0) {
                oaid = bundle.getString("id");
            }
        } catch (Exception e) {
        }
        // Any exception from acquiring or calling the provider is swallowed and yields "". A
        // success code with no "id" entry yields null.
        return oaid;
    }
}
