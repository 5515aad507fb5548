package com.galnovan.fifaweekly.network;

import com.galnovan.fifaweekly.helper.NetworkHelper;
import com.galnovan.fifaweekly.helper.PersistenceHelper;
import com.galnovan.fifaweekly.utils.DataManager;
import com.squareup.okhttp.internal.Util;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * A common interface for all RestCallbacks
 * One of the methods will be called every time!
 * Gains from this, that every RestCallback, which is the standard way of generating network request creates
 * a cache entry.
 * A custom class for filtering the data is possible, just need to extend this class
 * and use the body in the onResponse implementation.
 */
public abstract class RestCallback<T> implements Callback<T> {

    /**
     * Used only by onFailure, where no request is available; onResponse keys the cache by the
     * request URL.
     */
    private String urlString;

    /**
     * Once set it stays true, so an instance should serve a single call.
     */
    private boolean isCacheHit = false;


    protected RestCallback(String urlString) {
        this.urlString = urlString;
    }


    /**
     * If the networkResponse is successful, saves the response object to the disk
     * else, tries to read from the cache. Removes the ETag if it is not found in the cache, but there is on in the etag hash map
     *
     * @param response the networkResponse object
     */
    @Override
    public void onResponse(Response<T> response, Retrofit retrofit) {
        // Only network successes that are not cache replays reach the disk write; a replayed body
        // is never written again.
        if (response.isSuccess()) {
            if (!isCacheHit()) {
                // The cache file name is the MD5 hex of the full request URL, so the same URL
                // always maps to the same file.
                String cacheName = Util.md5Hex(response.raw().request().urlString());
                PersistenceHelper.writeToObject(response.body(), cacheName);
                // The ETag is stored only after the body is on disk, so a later 304 always has a
                // cached copy to fall back on.
                if (NetworkHelper.isConnected()) {
                    DataManager.INSTANCE.addETag(response.headers(), response.raw().request().urlString());
                }
            }
        } else {
            //get response from the local cache
            responseFromCache(response.raw().request().urlString(), retrofit);
        }

    }

    /**
     * Tries to read from the cache. Removes the ETag if it is not found in the cache, but there is on in the etag hash map
     */
    @Override
    public void onFailure(Throwable t) {
        // Failures are replayed from the cache with a null Retrofit.
        responseFromCache(urlString, null);
    }


    /**
     * Tries to read from the cache. Removes the ETag if it is not found in the cache, but there is on in the etag hash map
     */
    private void responseFromCache(String urlString, Retrofit retrofit) {

        // Must hash the same way as onResponse or cache lookups will miss.
        String cacheName = Util.md5Hex(urlString);
        T res = (T) PersistenceHelper.readObject(cacheName);
        if (res != null) {
            //The networkResponse came from the Cache so this networkResponse must not be written to the cache either
            isCacheHit = true;
            Response<T> networkResponse = Response.success(res);
            onResponse(networkResponse, retrofit);
        } else {
            // With no cached body, the ETag is dropped so the next request fetches in full instead
            // of getting a 304 with nothing to show.
            DataManager.INSTANCE.removeEtag(urlString);
        }

    }

    public boolean isCacheHit() {
        return isCacheHit;
    }
}
