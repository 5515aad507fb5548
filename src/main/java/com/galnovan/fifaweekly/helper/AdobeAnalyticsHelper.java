/*
 * Sends a page view to Adobe Analytics: reportPage tags the given page path with the current
 * locale code and a fixed event, then tracks it as a state.
 */
package com.galnovan.fifaweekly.helper;

import com.adobe.mobile.Analytics;

import java.util.HashMap;

public class AdobeAnalyticsHelper {

    public static final boolean IS_DEBUG_ENABLED = false;

    public static final String PAGE_HOME = "/home";
    public static final String PAGE_PHOTO = "/photo";
    public static final String PAGE_ARTICLE = "/article";
    public static final String PAGE_TTS = "/article/text-to-speech";
    public static final String PAGE_SETTINGS = "/settings";
    public static final String PAGE_FAVOURITE = "/settings/favourite-articles";

    /**
     * With a locale code of "en" and PAGE_HOME, prop11 is "en" and prop12 is "en/home"; the bare
     * page path is also the tracked state name.
     */
    public static void reportPage(String actualPage) {
        String language = Helper.getLocaleCode();

        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("prop11", language);
        contextData.put("prop12", language + actualPage);
        contextData.put("event", "event2");

        Analytics.trackState(actualPage, contextData);
    }

}
