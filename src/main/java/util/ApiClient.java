/*
 * Turns a map into a form body, sends it with one shared OkHttpClient through enqueue, and moves
 * each result onto the main thread with a Handler. Each outcome reaches the caller's callback as
 * onSuccess or onError.
 */
package util;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends form POST requests off the main thread and reports each outcome on the main thread.
 */
public class ApiClient {
    /**
     * Static, so all ApiClient instances share one client and its connection pool.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final Handler mainHandler;

    public ApiClient(Context context) {
        // The Handler uses the context's main looper, so callbacks run on the UI thread.
        this.mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * POSTs params as form fields to url. An HTTP 200 reply goes to onSuccess whatever its body
     * says; a failed connection or any other status goes to onError.
     */
    public void request(String url, Map<String, String> params, ApiCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        HTTP.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The error text is a fixed prefix followed by the exception's message.
                mainHandler.post(() -> callback.onError("Gagal terhubung ke server: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the early return for
                // a non-200 status.
                try (ResponseBody body = response.body()) {
                    if (response.code() != HttpURLConnection.HTTP_OK) {
                        // Copied to a local so the posted lambda can capture it; a 500 reply
                        // becomes an onError that names code 500.
                        int code = response.code();
                        mainHandler.post(() -> callback.onError("Server sedang bermasalah (kode " + code + "), silakan coba lagi."));
                        return;
                    }
                    // The body is read here, off the main thread; a broken read counts as a
                    // failed connection.
                    String text = body.string();
                    mainHandler.post(() -> callback.onSuccess(text));
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    public interface ApiCallback {
        void onSuccess(String body);

        void onError(String message);
    }
}
