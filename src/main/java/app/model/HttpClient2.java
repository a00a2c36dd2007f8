/*
 * Performs blocking HTTP calls on the caller's thread, both going through open() for a 15 second
 * connect and read timeout with caching off, and through readString() to drain the answer as UTF-8
 * text. request() always reports back through the main-thread Handler and folds every failure into
 * status 0; post() answers synchronously and gives null both for a failed call and for a non-2xx
 * status, so its caller cannot tell them apart. Each call opens and disconnects its own
 * connection.
 */
package app.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Small blocking HTTP helper: call it off the main thread. request() hands its result to the
 * callback on the main thread; post() returns the answer to its caller.
 */
public class HttpClient2 {

    private static final int TIMEOUT_MS = 15000;

    private static HttpClient2 instance;

    /**
     * Synchronized so two threads calling first at the same time still share one instance.
     */
    public static synchronized HttpClient2 getInstance() {
        if (instance == null) {
            instance = new HttpClient2();
        }
        return instance;
    }

    public interface HttpCallback {
        /** status is the HTTP status code, or 0 when the request failed; body may then be null. */
        void onResponse(int status, String body);
    }

    /**
     * Bound to the main looper when the instance is built, so it may be created on any thread and
     * callbacks still reach the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpClient2() {
    }

    /** GETs url on the calling thread and delivers (status, body) on the main thread. */
    public void request(String url, final HttpCallback callback) {
        int status = 0;
        String body = null;
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            status = connection.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, which can be null;
            // that case yields an empty body rather than a failure.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            body = in == null ? "" : readString(in);
        } catch (Exception e) {
            Log.d(AppConstants.appTag, "GET " + url + " failed: " + e);
            // Resets status even when the response code was already read, so a failure while
            // reading the body is reported as 0 with no body.
            status = 0;
            body = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The callback is posted, not called, so it runs on the main thread after this method
        // returns; a null callback simply drops the result.
        if (callback != null) {
            final int finalStatus = status;
            final String finalBody = body;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(finalStatus, finalBody);
                }
            });
        }
    }

    /** POSTs json (application/json) to url on the calling thread; returns the answer, or null on failure. */
    public String post(String url, String json) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            // The request body must be complete and closed before getResponseCode, which sends it
            // and waits for the answer.
            out.close();
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                Log.d(AppConstants.appTag, "POST " + url + " answered " + status);
                return null;
            }
            return readString(connection.getInputStream());
        } catch (Exception e) {
            Log.d(AppConstants.appTag, "POST " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setUseCaches(false);
        return connection;
    }

    private static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            // Closes the stream on every path, a failed read included.
            in.close();
        }
    }
}
