package com.quamedex.standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quamedex.autologin.cloudgame.huoshan.HuoShanRoundInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Stand-in for the hosts a login hands the game to: the cloud-game SDKs (haima, huoshan), which
 * stream the game, and the sandbox (vbox), which runs it. They are not rebuilt: the cloud host
 * keeps the session it was given, reports its round and tells the session's listener what the
 * session's order in stubs/orders.json says the cloud does (its "cloud" entry); the sandbox starts
 * the game's package if the device has it.
 */
public final class GameHosts {
    private static final List<String> cloudSessions = new ArrayList<>();
    private static final Map<String, MutableStateFlow<HuoShanRoundInfo>> cloudRounds = new HashMap<>();
    private static final Map<String, CloudListener> cloudListeners = new HashMap<>();

    /** What the cloud host tells of a session: its device's VPN state, a screenshot it took, a host session's opening. */
    public interface CloudListener {
        void onVpnState(int status, String remark, String ip);

        void onScreenShot(String fileName, String filePath);

        void onOpenResult(boolean success, String msg);
    }

    private GameHosts() {
    }

    public static synchronized boolean startCloudGame(Context context, String provider, String session) {
        cloudSessions.add(provider + ":" + session);
        JsonObject cloud = StandInServer.cloudOf(session);
        Handler main = new Handler(Looper.getMainLooper());
        if (cloud.has("vpn")) {
            JsonObject vpn = cloud.getAsJsonObject("vpn");
            main.post(() -> tell(session, l -> l.onVpnState(vpn.get("status").getAsInt(), vpn.get("remark").getAsString(), vpn.get("ip").getAsString())));
        }
        if (cloud.has("screenshot_after_ms")) {
            main.postDelayed(() -> {
                File shot = new File(context.getCacheDir(), "cloud-shot-" + session + ".png");
                try (FileOutputStream out = new FileOutputStream(shot)) {
                    Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(0xFF1565C0);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    return;
                }
                tell(session, l -> l.onScreenShot(shot.getName(), shot.getPath()));
            }, cloud.get("screenshot_after_ms").getAsLong());
        }
        if (cloud.has("open")) {
            JsonObject open = cloud.getAsJsonObject("open");
            main.postDelayed(() -> tell(session, l -> l.onOpenResult(open.get("success").getAsBoolean(), open.get("msg").getAsString())),
                    open.get("after_ms").getAsLong());
        }
        return true;
    }

    /** The session's listener (null stops listening); events of a session that nobody listens to are dropped. */
    public static synchronized void listen(String session, CloudListener listener) {
        if (listener == null) {
            cloudListeners.remove(session);
        } else {
            cloudListeners.put(session, listener);
        }
    }

    private static void tell(String session, Consumer<CloudListener> event) {
        CloudListener listener;
        synchronized (GameHosts.class) {
            listener = cloudListeners.get(session);
        }
        if (listener != null) {
            event.accept(listener);
        }
    }

    /** The round the cloud reports for session: its ids, and status "1" while a match runs. */
    public static synchronized MutableStateFlow<HuoShanRoundInfo> cloudRound(String session) {
        JsonObject cloud = StandInServer.cloudOf(session);
        String match = cloud.has("match") && cloud.get("match").getAsBoolean() ? "1" : "0";
        return cloudRounds.computeIfAbsent(session, s -> StateFlowKt.MutableStateFlow(
                new HuoShanRoundInfo("acc-" + s, "open-" + s, "res-" + s, "round-" + s, "dev-" + s, match)));
    }

    public static synchronized List<String> cloudSessions() {
        return new ArrayList<>(cloudSessions);
    }

    public static boolean startInSandbox(Activity activity, String gamePkg, String session) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(gamePkg);
        if (launch == null) {
            return false;
        }
        activity.startActivity(launch.putExtra("ql_login_session", session));
        return true;
    }
}
