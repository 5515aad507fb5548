/*
 * An HTML snippet; Article keeps these in a map keyed by string.
 */
package com.galnovan.fifaweekly.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class InfoBox implements Serializable{

    @Expose
    private String html;

    public String getHtml() {
        return html;
    }
}
