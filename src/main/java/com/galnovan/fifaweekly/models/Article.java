/*
 * Holds one article of an issue as parsed from JSON, plus data added later: the owning issue id,
 * stamped by Issue.setArticles, and the TTS entries given through setTtsData. As an
 * IFragmentFactory it hands out the fragment that shows it, building that fragment on the first
 * request. Equality and hashing come from ModelBase and use the id only.
 */
package com.galnovan.fifaweekly.models;

import com.galnovan.fifaweekly.fragments.ArticleFragment;
import com.galnovan.fifaweekly.fragments.accessories.IFragmentFactory;
import com.galnovan.fifaweekly.fragments.accessories.NamedFragment;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;

public class Article extends ModelBase implements IFragmentFactory {

    @Expose
    private String headline;
    @Expose
    private String bodyHtml;
    @Expose
    private String rubric;
    @Expose
    private String shareURL;
    @Expose
    private ArrayList<Gallery> gallery;
    @Expose
    private HashMap<String, InfoBox> infoboxes;
    /**
     * Marked transient so neither Java serialization nor Gson copies the view object; after
     * deserialization it is null and gets rebuilt on demand.
     */
    private transient ArticleFragment articleFragment;
    private ArrayList<TTS> ttsData;

    private String issueId;

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    @Override
    public NamedFragment getFragment() {
        // Created once per Article; later calls return the same fragment instance.
        if (articleFragment == null) {
            articleFragment = ArticleFragment.newInstance(this);
        }
        return articleFragment;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBodyHtml() {
        return bodyHtml;
    }

    public String getRubric() {
        return rubric;
    }

    public ArrayList<TTS> getTtsData() {
        return ttsData;
    }

    public ArrayList<Gallery> getGallery() {
        return gallery;
    }

    public void setTtsData(ArrayList<TTS> ttsData) {
        this.ttsData = ttsData;
    }

    public HashMap<String, InfoBox> getInfoboxes() {
        return infoboxes;
    }

    public String getShareURL() {
        return shareURL;
    }
}
