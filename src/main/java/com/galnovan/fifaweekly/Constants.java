/*
 * Gathers the shared keys, file names, the issue date pattern and the update interval in hours
 * used elsewhere in the app.
 */
package com.galnovan.fifaweekly;

public class Constants {
	/**
	 * Parses and formats fourteen-digit stamps, running from year down to seconds, with no
	 * separators.
	 */
	public static final String ISSUE_DATE_FORMAT = "yyyyMMddHHmmss";

	public static final String FAVORITE_ARTICLES_FILE_NAME ="favouriteArticles";
	public static final String SHAREDPREF_LANGUAGE_KEY = "storedLanguageKey";
	public static final String E_TAGS_FILE_NAME = "eTagsMapKey";
	public static final String SHAREDPREF_FIRST_START_KEY = "firstStart";
	public static final String SHAREDPREF_SETTINGS_KEY = "settings";

	public static final int UPDATE_FREQUENCY_HOUR = 4;

}
