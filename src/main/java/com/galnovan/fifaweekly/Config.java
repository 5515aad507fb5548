/*
 * Gathers fixed addresses and identifiers in one place, together with a list size limit that,
 * unlike the other fields, is not final and can be changed while the app runs.
 */
package com.galnovan.fifaweekly;

/**
 * This class defines various runtime configurations for the application.
 */
public class Config {
	public static int MAX_ITEM_COUNT = 12;
	public static final String TTS_APP_PLAY_ID = "com.google.android.tts";
    public static final String DEVELOPER_EMAIL = "app-support@mail.example";
	public static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=com.fifa.weekly.smartphone";
	public static final String BASE_URL = "http://cdn.publisher.example";
    public static final String RECOMMEND_URL = "http://link.example/recommend";
}
