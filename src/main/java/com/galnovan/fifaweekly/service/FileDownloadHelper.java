/*
 * Downloads one resource on a background thread, writes it to a file and reports a single success
 * flag to a listener. The constructor splits the target path into a directory and a file name.
 * doInBackground fetches the body through the shared service and streams it to disk. onPostExecute
 * or onCancelled passes the outcome on.
 */
package com.galnovan.fifaweekly.service;

import android.os.AsyncTask;
import android.util.Log;

import com.galnovan.fifaweekly.helper.PersistenceHelper;
import com.galnovan.fifaweekly.network.ApiHelper;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import retrofit.Call;
import retrofit.Response;

/**
 * Asynchronously download resources
 */
public class FileDownloadHelper extends AsyncTask<Void, Void, Boolean> {
    private OnDownloadFinishedListener downloadFinishedListener;
    private String fileName;
    private String savePath;
    private String resourceUrl;

    private static final String TAG = FileDownloadHelper.class.getCanonicalName();

    /**
     * resourceUrl must be non-null, since its length is read before anything else.
     */
    public FileDownloadHelper(String resourceUrl, String savePath, OnDownloadFinishedListener listener) {
        downloadFinishedListener = listener;
        String[] pathSplitted = savePath.split("/");
        StringBuilder pathBuilder = new StringBuilder();
        // An empty URL leaves resourceUrl null, so doInBackground returns false and onPostExecute
        // reports the failure once.
        if (resourceUrl.length() > 0) {
            // Every segment but the last becomes the directory, each followed by a separator; with
            // "/" as the separator, "img/2015/a.jpg" gives savePath "img/2015/" and fileName
            // "a.jpg".
            for (int i = 0; i < pathSplitted.length - 1; i++) {
                pathBuilder.append(pathSplitted[i]).append(File.separator);
            }
            this.fileName = pathSplitted[pathSplitted.length - 1];
            this.savePath = pathBuilder.toString();
            this.resourceUrl = resourceUrl;
        }
    }

    @Override
    public Boolean doInBackground(Void... params) {
        if (resourceUrl != null && resourceUrl.length() > 0) {
            // The URL is turned into a path for the service, and the call then runs synchronously
            // on this worker thread.
            String path = ApiHelper.INSTANCE.parseUrl(resourceUrl);
            Call<ResponseBody> call = ApiHelper.INSTANCE.getService().downloadResources(path);
            Response<ResponseBody> networkResponse = null;
            try {
                networkResponse = call.execute();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage() == null ? "Error happened while downloading" : e.getMessage());
            }
            // A failed call leaves networkResponse null, and a missing body also counts as
            // failure, so both fall through to false.
            if (networkResponse != null && networkResponse.body() != null) {
                try {
                    InputStream in = networkResponse.body().byteStream();
                    PersistenceHelper.writeInputStreamToFileWithFilePath(in, savePath, fileName);
                    return true;
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage() == null ? "Error happened while saving" : e.getMessage());
                }
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (downloadFinishedListener != null) {
            downloadFinishedListener.onDownloadFinished(aBoolean);

        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled task skips onPostExecute, so the listener is told of the failure here
        // instead.
        downloadFinishedListener.onDownloadFinished(false);

    }

    public interface OnDownloadFinishedListener {
        void onDownloadFinished(boolean success);
    }
}
