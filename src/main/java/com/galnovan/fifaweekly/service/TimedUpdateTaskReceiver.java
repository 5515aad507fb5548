/*
 * Runs a full content refresh when the broadcast arrives. The issue index is loaded first, then
 * articles for every known issue, then remote resources and images are saved, and finally
 * observers are notified and data is persisted. Each stage starts from the previous stage's
 * onFinished callback, so the order is fixed, and each stage runs whatever the success flag.
 */
package com.galnovan.fifaweekly.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galnovan.fifaweekly.App;
import com.galnovan.fifaweekly.helper.NetworkHelper;
import com.galnovan.fifaweekly.models.Issue;
import com.galnovan.fifaweekly.network.ApiHelper;
import com.galnovan.fifaweekly.network.IApiFinishedListener;
import com.galnovan.fifaweekly.utils.DataManager;

import java.util.ArrayList;

/**
 * If there is some time passed and the app was not active that time, reload articles
 */
public class TimedUpdateTaskReceiver extends BroadcastReceiver {
    public static final String TAG = "TimedUpdate";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The next update is scheduled before the connectivity check, so an offline attempt simply
        // waits for the next scheduled run.
        DataManager.setNextUpdateTime(context);
        if (!NetworkHelper.isConnected()) {
            Log.d(TAG, "Trying to update, but there is no internet. Update is rescheduled");
        } else {
            Log.d(TAG, "Update started");
            DataManager.INSTANCE.initData();
            App.UPDATE_IN_PROGRESS = true;
            ApiHelper.INSTANCE.loadIssues(new IApiFinishedListener() {
                @Override
                public void onFinishedArticlesDownloadedToIssue(Issue issue) {

                }

                @Override
                public void onFinished(boolean isSuccess) {
                    // The issue map's values are copied into a new list, so the article download
                    // works on a snapshot of the issues known at this point.
                    ApiHelper.INSTANCE.callDownloadArticles(new ArrayList<>
                            (DataManager.INSTANCE.getIssueHashMap().values()), new IApiFinishedListener() {
                        @Override
                        public void onFinishedArticlesDownloadedToIssue(Issue issue) {

                        }

                        @Override
                        public void onFinished(boolean isSuccess) {
                            // Connectivity is checked again because it may have dropped during the
                            // earlier downloads, and notifying and saving happen either way.
                            if (NetworkHelper.isConnected()) {
                                //saves the remote resources to the disk
                                DataManager.INSTANCE.initAssetDownloadQueue();
                                ApiHelper.INSTANCE.saveResources();
                                DataManager.INSTANCE.cacheImageCallback(new ArrayList<Issue>(DataManager.INSTANCE
                                        .getIssueHashMap().values()));
                            }
                            App.notifyUpdateActionObservers();
                            DataManager.INSTANCE.savePersistentData();
                        }
                    });
                }
            });
        }
    }

}
