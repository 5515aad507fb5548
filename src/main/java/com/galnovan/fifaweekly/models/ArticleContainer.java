/*
 * Response body of an issue's article request: its language, its articles and the assets they use.
 * ApiHelper.downloadArticles copies the articles and assets into the matching Issue.
 */
package com.galnovan.fifaweekly.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArticleContainer extends ModelBase{

    @Expose
    private String language;

    @SerializedName("articles")
    private List<Article> articles;

    @SerializedName("assets")
    private List<Asset> assets;


    public List<Article> getArticles() {
        return articles;
    }

    public String getLanguage() {
        return language;
    }

    public List<Asset> getAssets() {
        return assets;
    }
}
