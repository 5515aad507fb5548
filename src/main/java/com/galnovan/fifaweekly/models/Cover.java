/*
 * Cover data of an issue: its display name, the cover image asset and the headlines shown on it.
 */
package com.galnovan.fifaweekly.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Cover implements Serializable {


    @Expose
    private String issueName;
    @Expose
    private Asset asset;
    @Expose
    private Content mainContent;
    /**
     * Starts empty, so a cover whose JSON has no contents key yields an empty list rather than
     * null.
     */
    @Expose
    private List<Content> contents = new ArrayList<>();

    public String getIssueName() {
        return issueName;
    }

    public Asset getAsset() {
        return asset;
    }

    public Content getMainContent() {
        return mainContent;
    }

    public List<Content> getContents() {
        return contents;
    }


}
