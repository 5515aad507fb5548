/*
 * Declares the Retrofit calls the app makes: the per-language issue index, an article fetched from
 * a full URL, and a raw resource download.
 */
package com.galnovan.fifaweekly.network;

import com.galnovan.fifaweekly.models.ArticleContainer;
import com.galnovan.fifaweekly.models.Issue;
import com.squareup.okhttp.ResponseBody;

import java.util.List;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;
import retrofit.http.Url;

/**
 * Interface for calling api methods
 */
public interface FifaService {
    @GET("/index/{language}.json")
    Call<List<Issue>> index(@Path("language") String language);

    @GET
    Call<ArticleContainer> article(@Url String url);

    /**
     * Returns the raw body for streaming to disk, and the header asks any cache to revalidate
     * first.
     */
    @GET
    @Headers("Cache-Control: no-cache")
    Call<ResponseBody> downloadResources(@Url String url);


}
