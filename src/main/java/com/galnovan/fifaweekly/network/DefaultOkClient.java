package com.galnovan.fifaweekly.network;

import com.galnovan.fifaweekly.helper.BaseHelper;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

/**
 * Default implementation for an OkHttpClient, contains additional Interceptors.
 * Creates an interceptor for logging the requests and responses.
 * Sets the timeout for establishing a connection and reading data
 */
public class DefaultOkClient {

    //region private fields
    //--------------------------------

    private static final String TAG = DefaultOkClient.class.getCanonicalName();

    /**
     * Built once per instance; callers share it through getOkHttpClient().
     */
    private OkHttpClient okHttpClient;

    /**
     * In seconds, as passed to setConnectTimeout below.
     */
    private static final long CONNECT_TIMEOUT = 30;

    private static final long READ_TIMEOUT = 30;

    //endregion

    /**
     * public constructor
     */
    public DefaultOkClient() {
        okHttpClient = new OkHttpClient();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Only headers are logged in debug builds, never bodies; release builds log nothing.
        if (BaseHelper.isDebugMode()) {
            interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        } else {
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }


        // Application interceptors run in the order added, so logging sees the request before the
        // ETag and cache headers are added by the later interceptors.
        okHttpClient.interceptors().add(interceptor);
        okHttpClient.setConnectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        //interceptor for adding if-non-match/if-modified-since headers, if any.
        okHttpClient.interceptors().add(new ETagInterceptor());
        //interceptor for adding cache control headers, if it is turned on/off.
        okHttpClient.interceptors().add(new CacheInterceptor());
    }


    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

}
