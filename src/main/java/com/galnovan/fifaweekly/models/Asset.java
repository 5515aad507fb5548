/*
 * Describes one downloadable file: an id, a storage path relative to the app's external files
 * directory, and URLs keyed by density codes such as "@1x", "@2x" and "@3x", from which ApiHelper
 * picks one.
 */
package com.galnovan.fifaweekly.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Map;

public class Asset implements Serializable {

    public static enum AssetType {
        ASSET_TYPE_FONT, ASSET_TYPE_IMAGE, ASSET_TYPE_SCRIPT, ASSET_TYPE_STYLE
    }

    @Expose
    private String id;
    @Expose
    private String path;
    @Expose
    private Map<String, String> urls;
    @Expose
    private String type;
    @Expose
    private boolean isTransient;

    public String getPath() {
        return path;
    }

    public Map<String, String> getUrls() {
        return urls;
    }

    public String getId() {
        return id;
    }
    /**
     * Two assets are equal when their paths match, whatever their ids or URLs, so list lookups and
     * hashed sets treat them as the same file.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Asset asset = (Asset) o;

        return path.equals(asset.path);

    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
