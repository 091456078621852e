/*
 * Fetches a URL's body as a UTF-8 string on a new background thread. The result goes to a Callback
 * on the main thread. load() checks the network first, and the worker then reads the whole
 * response into memory. The no-network case, a non-200 status, an IOException and success all end
 * in answer(), which posts to a main-looper Handler.
 */
package com.bridetra.compass.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bridetra.compass.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs a GET off the main thread and answers on the main thread. No network, a status other than
 * 200 or an IOException is a failure.
 */
public class HttpLoader {
    private final Context context;
    /**
     * Bound to the main looper, so posted answers run on the UI thread whichever thread produced
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public HttpLoader(Context context) {
        this.context = context;
    }

    public void load(final String url, final Callback callback) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            // Even with no network the answer is posted rather than called at once, so callers
            // always get it after load() returns.
            answer(null, callback);
            return;
        }
        // A new thread per request; nothing limits how many run at once or cancels them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        // Any other status leaves content null, which ends in onFailure.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream in = connection.getInputStream();
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] buf = new byte[8192];
                            int len;
                            // Copies in 8 KB chunks until read() returns -1 at the end of the
                            // stream.
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                            // Decoded as UTF-8, whatever charset the response declares.
                            content = out.toString("UTF-8");
                        }
                    } finally {
                        // In finally, so the connection is released even when reading throws.
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    // A failed connect or read is only logged; content stays null and the caller
                    // sees onFailure.
                    e.printStackTrace();
                }
                answer(content, callback);
            }
        }).start();
    }

    private void answer(final String content, final Callback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An empty body is "" rather than null, so it still counts as success.
                if (content != null) {
                    callback.onSuccess(content);
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    public interface Callback {
        void onSuccess(String content);

        void onFailure();
    }
}
