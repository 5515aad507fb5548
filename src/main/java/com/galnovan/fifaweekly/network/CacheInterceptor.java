/*
 * Rewrites every outgoing OkHttp request that passes this interceptor. Offline, only-if-cached
 * makes OkHttp answer from its cache or fail with 504 instead of going to the network; online,
 * no-cache makes it revalidate with the server.
 */
package com.galnovan.fifaweekly.network;

import com.galnovan.fifaweekly.helper.NetworkHelper;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Sets the Cache-Control request header: no-cache while connected, only-if-cached while not.
 */
public class CacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Cache-Control", NetworkHelper.isConnected() ? "no-cache" : "only-if-cached")
                .build();
        return chain.proceed(request);
    }
}
