/*
 * Deletes the files behind a list of assets off the main thread, resolving each asset's path
 * against external storage.
 */
package com.galnovan.fifaweekly.service;

import android.os.AsyncTask;

import com.galnovan.fifaweekly.helper.StorageHelper;
import com.galnovan.fifaweekly.models.Asset;

import java.io.File;
import java.util.List;

/**
 * Deletes resources in the background on a separate thread
 */
public class AssetDeletionTask extends AsyncTask<Void, Void, Void> {

    private List<Asset> assetsToDeleteList;

    public AssetDeletionTask(List<Asset> assetsToDeleteList){
        this.assetsToDeleteList = assetsToDeleteList;
    }


    @Override
    protected Void doInBackground(Void... params) {
        // A null list is skipped, so the task finishes with no deletions.
        if (assetsToDeleteList != null) {
            for (Asset asset : assetsToDeleteList) {
                File f = StorageHelper.getExternalStorageFile(asset.getPath());
                StorageHelper.deleteExternalStorageFile(f);
            }
        }

        // The task has no result type, so null is the only value returned.
        return null;
    }
}
