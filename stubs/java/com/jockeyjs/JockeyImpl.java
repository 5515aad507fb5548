package com.jockeyjs;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in implementation of the bridge: each instance keeps its own handlers, so every page gets
 * a new one from getDefault.
 */
public class JockeyImpl implements Jockey {

    private final Map<String, JockeyHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebViewClient client = new WebViewClient();

    public static Jockey getDefault() {
        return new JockeyImpl();
    }

    @Override
    public void configure(WebView webView) {
        // In this stub only shouldOverrideUrlLoading, onPageStarted and onPageFinished reach the
        // client given to setWebViewClient; other WebViewClient callbacks, such as load errors,
        // stop at this base client, whereas the library's own client forwards every callback to
        // that client.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(SCHEME + "://")) {
                    receive(Uri.parse(url));
                    return true;
                }
                return client.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(view, url);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void receive(Uri message) {
        final JockeyHandler handler = handlers.get(message.getAuthority());
        String json = message.getQuery();
        final Map<Object, Object> payload = json == null ? new HashMap<>() : new Gson().fromJson(json, Map.class);
        if (handler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.doPerform(payload);
                }
            });
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        this.client = client;
    }

    @Override
    public void on(String type, JockeyHandler handler) {
        handlers.put(type, handler);
    }

    @Override
    public void send(String type, WebView webView) {
        webView.loadUrl("javascript:Jockey.trigger(" + new Gson().toJson(type) + ", {})");
    }
}
