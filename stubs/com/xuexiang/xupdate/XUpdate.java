package com.xuexiang.xupdate;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.utils.UpdateUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the update framework. A check asks the update address through the app's HTTP
 * service with the common parameters and reads the answer {"Code":0,"UpdateStatus":0|1,
 * "VersionCode":n,"VersionName":"...","ModifyContent":"...","DownloadUrl":"..."}; an answer with no
 * newer version, or a failed check, goes to the failure listener. A newer version is offered in a
 * plain prompt; on confirm it is downloaded through the app's HTTP service into the app's cache and
 * handed to the device's installer.
 */
public final class XUpdate {
    private static final XUpdate INSTANCE = new XUpdate();
    private final Map<String, Object> params = new LinkedHashMap<>();
    private boolean wifiOnly;
    private boolean get = true;
    private OnUpdateFailureListener failureListener;
    private IUpdateHttpService httpService;
    private Application application;

    public static XUpdate get() {
        return INSTANCE;
    }

    public static Builder newBuild(Context context) {
        return new Builder(context);
    }

    /**
     * Ignored here, unlike the framework, where it turns on the framework's logging.
     */
    public XUpdate debug(boolean debug) {
        return this;
    }

    public XUpdate isWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }

    public XUpdate isGet(boolean get) {
        this.get = get;
        return this;
    }

    /**
     * Ignored here, unlike the framework, where auto mode downloads and installs a newer version
     * without asking the user.
     */
    public XUpdate isAutoMode(boolean autoMode) {
        return this;
    }

    public XUpdate param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        this.failureListener = listener;
        return this;
    }

    /**
     * Ignored here, unlike the framework, which can install without the system prompt where the
     * device allows it.
     */
    public XUpdate supportSilentInstall(boolean silentInstall) {
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService service) {
        this.httpService = service;
        return this;
    }

    public void init(Application application) {
        this.application = application;
    }

    private void fail(int code, String message) {
        if (failureListener != null) {
            failureListener.onFailure(new UpdateError(code, message));
        }
    }

    private void check(Context context, String url) {
        if (httpService == null || application == null) {
            return;
        }
        if (wifiOnly && !onWifi(context)) {
            fail(UpdateError.CHECK_NO_WIFI, "not on Wi-Fi");
            return;
        }
        IUpdateHttpService.Callback callback = new IUpdateHttpService.Callback() {
            @Override
            public void onSuccess(String result) {
                if (result == null || result.isEmpty()) {
                    fail(UpdateError.CHECK_JSON_EMPTY, "empty answer");
                    return;
                }
                try {
                    JSONObject answer = new JSONObject(result);
                    if (answer.optInt("Code", -1) != 0) {
                        fail(UpdateError.CHECK_PARSE, answer.optString("Msg"));
                    } else if (answer.optInt("UpdateStatus") == 0
                            || answer.optInt("VersionCode") <= UpdateUtils.getVersionCode(context)) {
                        fail(UpdateError.CHECK_NO_NEW_VERSION, "no new version");
                    } else {
                        new Handler(Looper.getMainLooper()).post(() -> offer(context, answer));
                    }
                } catch (JSONException e) {
                    fail(UpdateError.CHECK_PARSE, e.getMessage());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                fail(UpdateError.CHECK_NET_REQUEST, throwable.getMessage());
            }
        };
        if (get) {
            httpService.asyncGet(url, new LinkedHashMap<>(params), callback);
        } else {
            httpService.asyncPost(url, new LinkedHashMap<>(params), callback);
        }
    }

    private void offer(Context context, JSONObject answer) {
        // A plain system dialog stands in for the framework's own update prompt; it also ignores
        // any forced-update status and has no option to ignore this version.
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + answer.optString("VersionName"))
                .setMessage(answer.optString("ModifyContent"))
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", (dialog, which) -> download(context, answer.optString("DownloadUrl")))
                .show();
    }

    private void download(Context context, String url) {
        File dir = new File(context.getCacheDir(), "xupdate");
        httpService.download(url, dir.getPath(), url.substring(url.lastIndexOf('/') + 1), new IUpdateHttpService.DownloadCallback() {
            @Override
            public void onStart() {
            }

            // Progress is dropped here, unlike the framework, which shows download progress to the
            // user.
            @Override
            public void onProgress(float progress, long total) {
            }

            @Override
            public void onSuccess(File file) {
                Intent install = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".updateFileProvider", file),
                                "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                new Handler(Looper.getMainLooper()).post(() -> context.startActivity(install));
            }

            @Override
            public void onError(Throwable throwable) {
                fail(UpdateError.DOWNLOAD_FAILED, throwable.getMessage());
            }
        });
    }

    private static boolean onWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static final class Builder {
        private final Context context;
        private String updateUrl;

        Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public void update() {
            INSTANCE.check(context, updateUrl);
        }
    }
}
