/*
 * Fetches the app-config JSON through one shared ServerHub and hands the parsed AppVersion to a
 * callback. Each call starts its own thread for the HTTP request and parsing, and every outcome
 * goes back through a Handler on the main looper. This way the callback always runs on the main
 * thread.
 */
package com.brilelin.adblockerforbrowser.utils;

import android.os.Handler;
import android.os.Looper;

import com.activeandroid.Cache;
import com.brilelin.adblockerforbrowser.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks the app-config server for its JSON document. The request runs in the background and the
 * result comes back on the main thread.
 */
public class ServerHub {
    private static ServerHub instance;
    /** The document's address; the R.string.app_config_url setting while null. */
    public String appConfigUrl;

    public interface OnAppVersionResult {
        void onSuccess(AppVersion response);

        void onFailed(int errorCode, String errorMessage);
    }

    public static ServerHub getInstance() {
        if (instance == null) {
            instance = new ServerHub();
        }
        return instance;
    }

    public void GetAppVersion(final OnAppVersionResult callback) {
        // The address is chosen when the call is made, so a value set on appConfigUrl takes effect
        // on the next call.
        final String url = appConfigUrl != null ? appConfigUrl : Cache.getContext().getString(R.string.app_config_url);
        // The Handler is bound to the main looper, not the caller's thread, so calls from any
        // thread report back on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int code = connection.getResponseCode();
                // Any status other than 200 is reported with its code and reason phrase, and the
                // body is not read.
                if (code != HttpURLConnection.HTTP_OK) {
                    String message = code + " " + connection.getResponseMessage();
                    main.post(() -> callback.onFailed(code, message));
                    return;
                }
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    // Gson returns null for an empty body, so onSuccess can get null.
                    AppVersion response = new Gson().fromJson(reader, AppVersion.class);
                    main.post(() -> callback.onSuccess(response));
                }
            } catch (IOException | JsonParseException e) {
                // Network and JSON failures have no HTTP status, so they are reported as -1 with
                // the exception's text.
                main.post(() -> callback.onFailed(-1, String.valueOf(e)));
            }
        }).start();
    }
}
