package com.galnovan.fifaweekly.network;

import com.galnovan.fifaweekly.models.Issue;

/**
 * Interface when the network call is done
 *
 */
public interface IApiFinishedListener {

    /**
     * called when an issue's articles has been downloaded
     */
    void onFinishedArticlesDownloadedToIssue(Issue issue);

    /**
     * Is always called when the call is finished
     *
     */
    void onFinished(boolean isSuccess);


}
