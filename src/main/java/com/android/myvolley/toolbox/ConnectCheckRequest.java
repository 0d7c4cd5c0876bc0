package com.android.myvolley.toolbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.myvolley.Response;
import com.android.myvolley.VolleyError;

import free.unblock.vpnpro.utils.AppUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Checks that the tunnel carries traffic: fetches the check URLs through the tunnel's SOCKS proxy on the loopback
 * port. The first URL that answers gives AppUtils.intToBytes(connectId); when all fail, a VolleyError flagged with
 * connectId. Both come on the main thread, and neither after cancel().
 */
public class ConnectCheckRequest {
    private static final int TIMEOUT_SECONDS = 10;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Call> calls = new ArrayList<>();
    private final int connectId;
    private final Response.Listener<byte[]> listener;
    private final Response.ErrorListener errorListener;
    // touched on the main thread only
    private boolean finished = false;
    private int failures = 0;

    /**
     * @param method      Volley's request method: 0, GET, the one the callers use
     * @param appInnerVpn the server's appInnerVPNSwitch; the check goes through the proxy port either way
     * @param proxyUrl    unused: the callers give "" and the check goes through the proxy port
     */
    public ConnectCheckRequest(Context context, int connectId, int proxyPort, boolean appInnerVpn, int method,
                               List<String> urls, String proxyUrl,
                               Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        this.connectId = connectId;
        this.listener = listener;
        this.errorListener = errorListener;
        OkHttpClient client = new OkHttpClient.Builder()
                .proxy(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", proxyPort)))
                .callTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        for (String url : urls) {
            calls.add(client.newCall(new Request.Builder().url(url).build()));
        }
        for (Call call : calls) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    answer(false, e.toString());
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) {
                    response.close();
                    answer(response.isSuccessful(), "HTTP " + response.code());
                }
            });
        }
    }

    public void cancel() {
        finished = true;
        for (Call call : calls) {
            call.cancel();
        }
    }

    private void answer(final boolean success, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }
                if (success) {
                    cancel();
                    listener.onResponse(AppUtils.intToBytes(connectId));
                } else if (++failures == calls.size()) {
                    finished = true;
                    errorListener.onErrorResponse(new VolleyError(message, connectId));
                }
            }
        });
    }
}
