/*
 * Represents one issue from the index: its id, cover, version and the URL of its article data.
 * Articles and assets arrive later through setArticles and setAssets, which stamp each article
 * with this issue's id and build an asset id to path map for image lookups. Issues are equal by id
 * but sort by version date, newest first.
 */
package com.galnovan.fifaweekly.models;

import com.galnovan.fifaweekly.utils.DataManager;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Issue implements Serializable, Comparable<Issue> {


    @Expose
    private String issueID;
    @Expose
    private String path;
    @Expose
    private Cover cover;

    @Expose
    private String url;
    @Expose
    private String version;
    
    private List<Asset> assets;
    private int mSelectedPosition;
    private List<Article> articles;

    /**
     * Rebuilt on every setAssets call; it stays null until the first call, so getImagePathFromId
     * needs setAssets to have run.
     */
    public Map<String, String> imageIdMapper;

    public String getIssueID() {
        return issueID;
    }

    public void setIssueId(String id) {
        issueID = id;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Parses version with the shared format from DataManager on every call; the result is not
     * cached.
     */
    public Date getVersionDate() {
        Date versionDate;
        try {
            versionDate = DataManager.INSTANCE.getIssueDateFormat().parse(version);
        } catch (ParseException e) {
            // A version that does not parse sorts as the oldest, the same on every call.
            versionDate = new Date(0);
        }
        return versionDate;
    }

    public Cover getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    public List<Article> getArticles() {
        if (articles == null) {
            articles = new ArrayList<Article>();
        }
        return articles;
    }

    /**
     * Null becomes an empty list. The stamp uses issueID as it is at this moment, so setIssueId
     * must come first for the articles to carry the right id.
     */
    public void setArticles(List<Article> articles) {
        this.articles = articles;
        if (this.articles == null) {
            this.articles = new ArrayList<Article>();
        }
        for (Article article : this.articles) {
            article.setIssueId(this.issueID);
        }
    }

    public List<Asset> getAssets() {
        return assets;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
        // For duplicate asset ids the later asset's path wins; a null list leaves an empty map.
        imageIdMapper = new HashMap<String, String>();
        if (assets != null) {
            for (Asset asset : assets) {
                imageIdMapper.put(asset.getId(), asset.getPath());
            }
        }
    }

    public int getSelectedArticlePosition() {
        return mSelectedPosition;
    }

    public void setSelectedArticlePosition(int selectedArticlePosition) {
        mSelectedPosition = selectedArticlePosition;
    }

    public String getImagePathFromId(String id) {
        return imageIdMapper.containsKey(id) ? imageIdMapper.get(id) : null;
    }

    /**
     * Linear search by id; returns null when articles were never set or no id matches.
     */
    public Article getArticle(String articleId) {
        if (articles != null) {
            for (Article article : articles) {
                if (article.getId().equals(articleId)) {
                    return article;
                }
            }
        }
        return null;
    }


    /**
     * An id that is not found, or no article list at all, yields 0, which is also the first
     * position.
     */
    public int getArticlePosition(String articleId) {
        if (articles != null) {
            for (int i = 0; i < articles.size(); i++) {
                if (articles.get(i).getId().equals(articleId)) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Issue issue = (Issue) o;

        // Null-tolerant: two issues with null ids are equal, and hashCode gives 0 for a null id.
        return !(issueID != null ? !issueID.equals(issue.issueID) : issue.issueID != null);

    }

    @Override
    public int hashCode() {
        return issueID != null ? issueID.hashCode() : 0;
    }

    /**
     * Sorts newest first: an earlier date returns 1 and goes after. A later version compared with
     * an earlier one gives -1, so it comes first; an unparseable version becomes epoch and sorts
     * last. Equal dates give 0 even for issues with different ids.
     */
    @Override
    public int compareTo(Issue another) {
        if (getVersionDate().before(another.getVersionDate())) {
            return 1;
        } else if (getVersionDate().after(another.getVersionDate())) {
            return -1;
        } else {
            return 0;
        }
    }
}
