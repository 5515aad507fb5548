/*
 * A headline and sub-headline pair; a Cover holds one as its main content and a list of further
 * ones.
 */
package com.galnovan.fifaweekly.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Content implements Serializable {

    @Expose
    private String headline;
    @Expose
    private String subHeadline;

    public String getHeadline() {
        return headline;
    }

    public String getSubHeadline() {
        return subHeadline;
    }

}
