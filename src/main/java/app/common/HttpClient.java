/*
 * Routes every request through one shared pool. post rewrites the URL on the calling thread, send
 * runs the POST on a pool thread, and the reply string is posted to the main looper. Failures
 * never reach callers as exceptions; error turns them into a JSON reply. Other code also calls
 * rewrite and giphy directly to redirect a URL before opening it.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POSTs a JSON body (an empty body for null) on a worker thread and hands the reply body to the
 * callback on the main thread. A failed call answers {"code":"0","msg":"<error>"}, so callers take
 * their non-"200" path. A null callback is allowed. When the system property api.base is set, a URL
 * containing "/API/" is sent to api.base + "/API/" + the rest; likewise giphy.base takes Giphy URLs.
 */
public class HttpClient {

    /**
     * The cached pool grows with concurrent calls and reuses idle threads; daemon threads do not
     * keep the process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "HttpClient");
        thread.setDaemon(true);
        return thread;
    });

    public static void post(Context context, String url, JSONObject body, StringCallback callback) {
        final String target = rewrite(url);
        // A null body is sent as zero bytes.
        final String payload = body == null ? "" : body.toString();
        executor.execute(() -> {
            String reply = send(target, payload);
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.accept(reply));
            }
        });
    }

    /**
     * postJson, request and sendRequest all call post unchanged.
     */
    public static void postJson(Context context, String url, JSONObject body, StringCallback callback) {
        post(context, url, body, callback);
    }

    public static void request(Context context, String url, JSONObject body, StringCallback callback) {
        post(context, url, body, callback);
    }

    public static void sendRequest(Context context, String url, JSONObject body, StringCallback callback) {
        post(context, url, body, callback);
    }

    public static String rewrite(String url) {
        String base = System.getProperty("api.base");
        // Only the first "/API/" counts, and without the property or the marker the URL is
        // returned untouched.
        int index = url.indexOf("/API/");
        if (base == null || base.isEmpty() || index < 0) {
            return url;
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        // E.g. base "B/" and URL "X/API/index.php?p=a" give "B/API/index.php?p=a".
        return base + url.substring(index);
    }

    /** With the system property giphy.base set, a Giphy URL keeps its path and query and goes there. */
    public static String giphy(String url) {
        String base = System.getProperty("giphy.base");
        return base == null || base.isEmpty() ? url : url.replaceFirst("^https://[^/]+", base);
    }

    private static String send(String url, String payload) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so multibyte text still
            // matches the declared length.
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int status = connection.getResponseCode();
            // Replies at 400 and above are read from the error stream, so a server error body
            // reaches the callback as sent; only a missing stream becomes an error reply such as
            // "HTTP 404".
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return error("HTTP " + status);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream stream = in) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = stream.read(buffer)) != -1) {
                    reply.write(buffer, 0, n);
                }
            }
            return reply.toString("UTF-8");
        } catch (Exception e) {
            // String.valueOf turns a null exception message into "null".
            return error(String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("code", "0").put("msg", message).toString();
        } catch (JSONException e) {
            // Fallback if building the JSON itself fails.
            return "{\"code\":\"0\"}";
        }
    }
}
