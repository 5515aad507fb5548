/*
 * Holds process-wide state for the app: the application context, a few static flags, the
 * screen-size suffix and a list of update observers. onCreate sets up crash reporting, stores the
 * context, initialises the helpers and image loader, works out the screen size and creates the
 * observer list. Other code reads these statics and registers observers. Those observers are then
 * notified on the main thread.
 */
package com.galnovan.fifaweekly;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.crashlytics.android.Crashlytics;
import com.galnovan.fifaweekly.helper.BaseHelper;
import com.galnovan.fifaweekly.helper.Helper;
import com.galnovan.fifaweekly.helper.ImageLoaderHelper;
import com.galnovan.fifaweekly.service.IUpdateAction;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {
	private static Context mApplicationContext = null;
	public static boolean LOAD_ISSUES_FIRST = true;
	public static boolean IS_NEW_UPDATE_AVAILABLE = false;
	public static String mScreenSizeCode = null;
	public static boolean UPDATE_IN_PROGRESS = false;

	/**
	 * Created only in onCreate, so observers can be added, removed or notified only after the
	 * application's onCreate has run.
	 */
	private static List<IUpdateAction> mUpdateActionObservers;

	public static Context getAppContext() {
		return mApplicationContext;
	}

	public static void addUpdateActionObserver (IUpdateAction action) {
		mUpdateActionObservers.add(action);
	}

	public static void removeUpdateActionObserver (IUpdateAction action) {
		mUpdateActionObservers.remove(action);
	}

	/**
	 * The observers change views, so a call from another thread is handed on to the main thread.
	 */
	public static void notifyUpdateActionObservers() {
		// Off the main thread, the method posts itself to a main-looper Handler and returns, so
		// the loop below always runs on the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					notifyUpdateActionObservers();
				}
			});
			return;
		}
		for (IUpdateAction action : mUpdateActionObservers) {
			action.onUpdateHappened();
		}
	}

	public static String getScreenSizeCode() {
		return mScreenSizeCode;
	}

	private static void calculateScreenSize() {
		// The mask keeps only the size bits of screenLayout. For example, a normal or large screen
		// gives "@2x", an xlarge screen gives "@3x", and a small or undefined size falls to "@1x".
		switch (Helper.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				mScreenSizeCode = "@2x";
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				mScreenSizeCode = "@3x";
				break;
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
			default:
				mScreenSizeCode = "@1x";
				break;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Crashlytics is started first so that failures in the setup steps below can be reported.
		Fabric.with(this, new Crashlytics());
		mApplicationContext = getApplicationContext();
		BaseHelper.initialize(mApplicationContext);
		ImageLoaderHelper.INSTANCE.setIMAGE_SCALE_TYPE(ImageScaleType.NONE);
		calculateScreenSize();
		mUpdateActionObservers = new ArrayList<>();
	}
}
