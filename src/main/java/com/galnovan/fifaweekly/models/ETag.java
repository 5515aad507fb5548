/*
 * Holds a last-modified string and an if-none-match string, each set separately through its own
 * setter.
 */
package com.galnovan.fifaweekly.models;

import java.io.Serializable;

public class ETag implements Serializable {
    private String lastModifiedSince;
    private String ifNoneMatch;


    public String getIfNoneMatch() {
        return ifNoneMatch;
    }

    public void setIfNoneMatch(String ifNoneMatch) {
        this.ifNoneMatch = ifNoneMatch;
    }

    public String getLastModifiedSince() {
        return lastModifiedSince;
    }

    public void setLastModifiedSince(String lastModifiedSince) {
        this.lastModifiedSince = lastModifiedSince;
    }

    /**
     * True only when both strings are non-null; an empty string still counts as set.
     */
    public boolean hasBothValuesInitialized() {
        return (lastModifiedSince != null && ifNoneMatch != null);
    }
}
