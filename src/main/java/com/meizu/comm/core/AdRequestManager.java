/*
 * Builds GET requests against AdConstants.serverAddress and reads back their bodies. get is a
 * blocking static helper that ReportManager also uses. requestConfig runs get on a cached thread
 * pool and parses the JSON body into AdConfigResponse with fastjson. It then calls back on that
 * pool thread, never on the caller's thread. Any failure, whether network, HTTP status or parsing,
 * ends in onLoadFailed with ERROR_NETWORK.
 */
package com.meizu.comm.core;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the ad server at AdConstants.serverAddress, each made off the caller's thread.
 */
public final class AdRequestManager {
    private static final String TAG = "MeiZuAds_AdRequestManager";
    /**
     * The code a request gets when no answer came back from the server.
     */
    public static final int ERROR_NETWORK = 500301;
    private static final AdRequestManager sInstance = new AdRequestManager();

    /**
     * Cached pool: concurrent requests can each get their own thread.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private AdRequestManager() {
    }

    public static AdRequestManager getInstance() {
        return sInstance;
    }

    /**
     * GETs the path with the given query parameters and returns the body of a 200 answer.
     */
    static String get(String path, Object... params) throws IOException {
        // String.valueOf turns an unset address into the text "null". The URL then has no
        // protocol, so new URL throws and the request fails.
        StringBuilder url = new StringBuilder(String.valueOf(AdConstants.serverAddress)).append(path);
        // params alternate name and value, and only the values are URL-encoded. For example
        // ("type", 2, "appId", "a b") gives ?type=2&appId=a+b. An odd count makes params[i + 1]
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any status other than 200 becomes an IOException that carries the code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs whether the read succeeded or threw.
            connection.disconnect();
        }
    }

    public void requestConfig(Context context, final int type, final String appId, final ConfigCallback<AdConfigResponse> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdConfigResponse response;
                try {
                    // A parse exception also lands in the catch below and is reported as a network
                    // failure.
                    response = JSON.parseObject(get("/config", "type", type, "appId", appId), AdConfigResponse.class);
                } catch (Exception e) {
                    AdLogger.error(TAG, "[type=" + type + "] Config request failed: " + e);
                    callback.onLoadFailed(ERROR_NETWORK, "Network request failed: " + e.getMessage());
                    return;
                }
                // Called outside the try, so an exception thrown by the callback does not lead to
                // a second, onLoadFailed call.
                callback.onLoadSuccess(response);
            }
        });
    }
}
