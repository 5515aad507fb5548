package com.jockeyjs;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the page-to-app bridge, which no registry serves: the page sends events as
 * jockey://TYPE?JSON URLs, the app sends events to the page through javascript: URLs.
 */
public interface Jockey {

    String SCHEME = "jockey";

    /** Installs the bridge's WebViewClient on the view. */
    void configure(WebView webView);

    /** The client that gets every callback that is not a bridge message. */
    void setWebViewClient(WebViewClient client);

    void on(String type, JockeyHandler handler);

    void send(String type, WebView webView);
}
