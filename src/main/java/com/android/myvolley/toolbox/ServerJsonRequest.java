package com.android.myvolley.toolbox;

import android.content.Context;
import android.os.Handler;

import com.android.myvolley.Response;
import com.android.myvolley.VolleyError;

import free.unblock.vpnpro.xSocksApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a JSON object to each base server in turn (base server + url) until one answers;
 * the answer (a JSONObject) or the error reaches the listeners on the main thread.
 */
public class ServerJsonRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final int method;
    private final List<String> baseServerList;
    private final String url;
    private final String body;
    private final Response.Listener<JSONObject> listener;
    private final Response.ErrorListener errorListener;
    private final Handler mainHandler;

    public ServerJsonRequest(Context context, int method, List<String> baseServerList, String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this.method = method;
        // Copied, so later changes to the caller's list do not change which servers this request
        // tries.
        this.baseServerList = new ArrayList<>(baseServerList);
        this.url = url;
        // A null request becomes an empty body.
        this.body = jsonRequest == null ? "" : jsonRequest.toString();
        this.listener = listener;
        this.errorListener = errorListener;
        this.mainHandler = new Handler(context.getMainLooper());
        // Constructing the object sends it; there is no separate start call.
        send(0);
    }

    private void send(final int index) {
        // Reached once every base server has failed to connect. An empty list gives this error
        // straight away.
        if (index >= baseServerList.size()) {
            deliverError(new VolleyError("no base server answered " + url));
            return;
        }
        Request.Builder builder = new Request.Builder().url(join(baseServerList.get(index), url));
        // Only 1 builds a POST. Any other value leaves OkHttp's default GET, and the body is not
        // sent.
        if (method == 1) {
            builder.post(RequestBody.create(JSON, body));
        }
        xSocksApplication.getInstance().getHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only a connection failure moves on to the next base server. A server that
                // answers ends the request, even with an error.
                send(index + 1);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                try {
                    // An HTTP error status goes straight to the error listener, without trying the
                    // remaining servers.
                    if (!response.isSuccessful()) {
                        deliverError(new VolleyError("HTTP " + response.code() + " " + call.request().url()));
                        return;
                    }
                    deliverResponse(new JSONObject(response.body().string()));
                } catch (JSONException | IOException e) {
                    // An answer that is not a JSON object, or a body whose read breaks off, also
                    // ends the request here.
                    deliverError(new VolleyError(e.getMessage()));
                } finally {
                    // Closing releases the connection on every path, including errors.
                    response.close();
                }
            }
        });
    }

    // the base servers end with "/"; the callers' paths start with one or not
    private static String join(String base, String path) {
        return path.startsWith("/") ? base + path.substring(1) : base + path;
    }

    private void deliverResponse(final JSONObject response) {
        // OkHttp calls back on its own threads; listeners always run on the main looper.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(response);
            }
        });
    }

    private void deliverError(final VolleyError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                errorListener.onErrorResponse(error);
            }
        });
    }
}
