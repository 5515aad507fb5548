/*
 * One gallery entry of an article: an id and its caption text.
 */
package com.galnovan.fifaweekly.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Gallery implements Serializable {

    @Expose
    private String id;
    @Expose
    private String caption;

    public String getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }
}
