/*
 * Marks an article as a favourite by pairing its id with its issue's id; both are fixed by the
 * constructor, as there are no setters.
 */
package com.galnovan.fifaweekly.models;

import java.io.Serializable;

public class Favourite implements Serializable {

    private String articleId;
    private String issueId;

    public String getArticleId() {
        return articleId;
    }

    public String getIssueId() {
        return issueId;
    }

    public Favourite(String articleId, String issueId) {
        this.articleId = articleId;
        this.issueId = issueId;
    }
}
