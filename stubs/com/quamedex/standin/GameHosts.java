package com.quamedex.standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quamedex.autologin.cloudgame.huoshan.HuoShanRoundInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Stand-in for the hosts a login hands the game to: the cloud-game SDKs (haima, huoshan), which
 * stream the game, and the sandbox (vbox), which runs it. They are not rebuilt: the cloud host
 * keeps the session it was given and reports its round, the sandbox starts the game's package if
 * the device has it.
 */
public final class GameHosts {
    private static final List<String> cloudSessions = new ArrayList<>();
    private static final Map<String, MutableStateFlow<HuoShanRoundInfo>> cloudRounds = new HashMap<>();

    private GameHosts() {
    }

    public static synchronized boolean startCloudGame(Context context, String provider, String session) {
        cloudSessions.add(provider + ":" + session);
        return true;
    }

    /** The round the cloud reports for session: its ids, and status "1" while a match runs. */
    public static synchronized MutableStateFlow<HuoShanRoundInfo> cloudRound(String session) {
        return cloudRounds.computeIfAbsent(session, s -> StateFlowKt.MutableStateFlow(
                new HuoShanRoundInfo("acc-" + s, "open-" + s, "res-" + s, "round-" + s, "dev-" + s, "0")));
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
