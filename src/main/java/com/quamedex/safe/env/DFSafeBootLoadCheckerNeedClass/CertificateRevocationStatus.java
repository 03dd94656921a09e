package com.quamedex.safe.env.DFSafeBootLoadCheckerNeedClass;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** The attestation certificates' revocation list: serial number (lower-case hex) to its status. */
public class CertificateRevocationStatus {
    public static JsonObject parseStatus(InputStream in) {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        return root.getAsJsonObject("entries");
    }
}
