/*
 * Adds conditional-request headers to outgoing requests while the device is online, using the
 * validators DataManager has stored for that exact URL string, then passes the rebuilt request on
 * down the chain.
 */
package com.galnovan.fifaweekly.network;

import android.util.Log;

import com.galnovan.fifaweekly.helper.NetworkHelper;
import com.galnovan.fifaweekly.models.ETag;
import com.galnovan.fifaweekly.utils.DataManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * A network interceptor which adds the if-non-match/if-modified-since headers to the http requests
 */
public class ETagInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder newRequestBuilder = request.newBuilder();
        if (NetworkHelper.isConnected()) {
            //adding if-non-match and/or if-modified-since header, if any
            ETag eTag = DataManager.INSTANCE.getETagIfAny(request.urlString());
            // If no entry is stored, the request goes out unchanged; when there is one, both
            // headers are added together from it.
            if (eTag != null) {
                Log.d("ETAG", request.urlString() + " : " + eTag.getLastModifiedSince());
                newRequestBuilder.addHeader("If-None-Match", eTag.getIfNoneMatch());
                newRequestBuilder.addHeader("If-Modified-Since", eTag.getLastModifiedSince());
            }
        }
        // The request is rebuilt even when nothing was added, so the chain always proceeds with a
        // copy.
        Request newRequest = newRequestBuilder.build();
        return chain.proceed(newRequest);
    }
}
