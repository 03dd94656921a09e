/*
 * Sends three sign-in requests, each on a new thread, over one shared OkHttp client with 15-second
 * connect and read timeouts. The answer goes back through the caller's Handler, and the message's
 * what tells the requests apart: 11 is the token request, 12 the user-info request and 13 the
 * token refresh. A non-2xx answer or an IOException is logged and still delivered as an empty
 * result.
 */
package com.elbetor.ra.uikit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quamedex.mobile.net.core.ServerSetting;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The sign-in server's requests. Each runs off the main thread and posts to the handler a message
 * whose data "result" is the response body, or "" when the request failed.
 */
public class NetworkUtil {
    private static final String TAG = "rentapp.NetworkUtil";
    /**
     * formBody must already be URL-encoded as key=value pairs joined by &.
     */
    private static final MediaType FORM = MediaType.get("application/x-www-form-urlencoded");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static void GetAuthToken(Handler handler, String url, String formBody) {
        // The url passes through ServerSetting.resolve first; if the resolved URL is invalid,
        // Request.Builder throws on the calling thread and no message is sent.
        send(handler, 11, new Request.Builder().url(ServerSetting.resolve(url)).post(RequestBody.create(formBody, FORM)).build());
    }

    public static void GetAuthUserInfo(Handler handler, String url, String authorization) {
        // A GET request that sends authorization unchanged as the Authorization header.
        send(handler, 12, new Request.Builder().url(ServerSetting.resolve(url)).header("Authorization", authorization).build());
    }

    public static void RefreshToken(Handler handler, String url, String formBody) {
        send(handler, 13, new Request.Builder().url(ServerSetting.resolve(url)).post(RequestBody.create(formBody, FORM)).build());
    }

    /**
     * Each call starts its own thread, while the handler's looper runs the delivered message.
     */
    private static void send(Handler handler, int what, Request request) {
        new Thread(() -> {
            String result = "";
            try (Response response = CLIENT.newCall(request).execute()) {
                // string() reads the whole body, and the try-with-resources closes the response
                // afterwards.
                if (response.isSuccessful() && response.body() != null) {
                    result = response.body().string();
                } else {
                    LogUtil.warning(TAG, request.url().encodedPath() + " answered " + response.code());
                }
            } catch (IOException e) {
                LogUtil.error(TAG, request.url().encodedPath() + " failed", e);
            }
            // obtainMessage targets handler, and the result travels in the message's Bundle rather
            // than in obj.
            Message message = handler.obtainMessage(what);
            Bundle data = new Bundle();
            data.putString("result", result);
            message.setData(data);
            handler.sendMessage(message);
        }).start();
    }
}
