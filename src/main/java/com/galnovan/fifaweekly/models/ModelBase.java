/*
 * Base for JSON models whose id comes from the "id" key. Equality and hashing use only that id,
 * and equals also requires the same concrete class, so an Article never equals an ArticleContainer
 * with the same id.
 */
package com.galnovan.fifaweekly.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ModelBase implements Serializable {

    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ModelBase modelBase = (ModelBase) o;

        return id.equals(modelBase.id);

    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
