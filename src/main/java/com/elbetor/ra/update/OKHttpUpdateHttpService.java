/*
 * Implements the update framework's HTTP service with one OkHttp client per instance, using
 * 20-second connect and read timeouts. asyncGet and asyncPost resolve the url through
 * ServerSetting, send params as query parameters or as a form body, and pass the whole body text
 * to the callback, or an error for a failed or non-2xx answer. download streams the response to
 * path/fileName with progress reports and keeps its Call under the url, so that cancelDownload can
 * stop it. The callbacks run on OkHttp's worker threads.
 */
package com.elbetor.ra.update;

import androidx.annotation.NonNull;

import com.quamedex.mobile.net.core.ServerSetting;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The update framework's HTTP requests, over OkHttp. */
public class OKHttpUpdateHttpService implements IUpdateHttpService {
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    /**
     * A concurrent map, because download adds entries from the caller's thread while the OkHttp
     * callbacks remove them on worker threads. It is keyed by url, so a second download of the
     * same url replaces the first entry, and only the latest download can be cancelled.
     */
    private final Map<String, Call> downloads = new ConcurrentHashMap<>();

    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, Object> params, @NonNull Callback callBack) {
        HttpUrl.Builder builder = HttpUrl.get(ServerSetting.resolve(url)).newBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // String.valueOf writes a null value as "null"; for example, params {v: 3} add ?v=3,
            // encoded by addQueryParameter.
            builder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        enqueue(new Request.Builder().url(builder.build()).build(), callBack);
    }

    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, Object> params, @NonNull Callback callBack) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Uses the same conversion as asyncGet, and FormBody does the encoding.
            form.add(param.getKey(), String.valueOf(param.getValue()));
        }
        enqueue(new Request.Builder().url(ServerSetting.resolve(url)).post(form.build()).build(), callBack);
    }

    @Override
    public void download(@NonNull String url, @NonNull String path, @NonNull String fileName, @NonNull DownloadCallback callback) {
        Call call = client.newCall(new Request.Builder().url(ServerSetting.resolve(url)).build());
        // The call is registered before it is enqueued, so a cancelDownload made right away still
        // finds it.
        downloads.put(url, call);
        // onStart runs on the caller's thread, before any network work begins.
        callback.onStart();
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // The entry is removed on either outcome, so the map holds only downloads that are
                // still in flight.
                downloads.remove(url);
                callback.onError(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                downloads.remove(url);
                File file = new File(path, fileName);
                try (ResponseBody body = response.body()) {
                    // A non-2xx answer becomes an IOException, which the catch below reports like
                    // any write failure.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("download answered " + response.code());
                    }
                    // Creates path if it does not exist yet, since path is the file's parent.
                    Files.createDirectories(file.getParentFile().toPath());
                    // contentLength is -1 when the server sends no length, and no progress is
                    // reported then.
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    // newOutputStream replaces any existing file of the same name.
                    try (InputStream in = body.byteStream(); OutputStream out = Files.newOutputStream(file.toPath())) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                // Reports the fraction done and the total size; for example, 4096
                                // of 16384 bytes gives 0.25.
                                callback.onProgress(done / (float) total, total);
                            }
                        }
                    }
                    // Reached only after both streams have closed, so the file is complete when
                    // the framework receives it.
                    callback.onSuccess(file);
                } catch (IOException e) {
                    callback.onError(e);
                }
            }
        });
    }

    @Override
    public void cancelDownload(@NonNull String url) {
        // Removing before cancelling means that a cancel for an unknown or finished url does
        // nothing.
        Call call = downloads.remove(url);
        if (call != null) {
            call.cancel();
        }
    }

    private void enqueue(Request request, Callback callBack) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callBack.onError(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // The try-with-resources closes the body whether or not it was read.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        callBack.onError(new IOException(request.url().encodedPath() + " answered " + response.code()));
                    } else {
                        callBack.onSuccess(body.string());
                    }
                } catch (IOException e) {
                    callBack.onError(e);
                }
            }
        });
    }
}
