/*
 * Runs the app's network work from one shared instance: it builds the Retrofit service, loads the
 * issue index into DataManager, fetches each issue's article data in turn, and drains
 * DataManager's asset queues into files on external storage. Each chain moves on from inside the
 * previous step's callback, so a chain has one request or download in flight at a time. The
 * service, the client, the one-shot flag for index results and the asset listener are shared
 * across calls, and parseUrl switches the base URL to each issue's host for every later request.
 */
package com.galnovan.fifaweekly.network;

import android.os.Handler;
import android.util.Log;

import com.galnovan.fifaweekly.App;
import com.galnovan.fifaweekly.helper.NetworkHelper;
import com.galnovan.fifaweekly.helper.StorageHelper;
import com.galnovan.fifaweekly.models.Article;
import com.galnovan.fifaweekly.models.ArticleContainer;
import com.galnovan.fifaweekly.models.Asset;
import com.galnovan.fifaweekly.models.Issue;
import com.galnovan.fifaweekly.service.AssetDeletionTask;
import com.galnovan.fifaweekly.service.FileDownloadHelper;
import com.galnovan.fifaweekly.utils.DataManager;
import com.galnovan.fifaweekly.utils.LanguageUtil;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public enum ApiHelper {
    INSTANCE;
    private final static String TAG = ApiHelper.class.getCanonicalName();
    private FifaService fifaService;
    private OkHttpClient okHttpClient;
    private static final int MAXIMUM_POOL_SIZE = 5;
    /**
     * Receives one result per asset download attempt; it must be set before
     * saveResourceListPriorised runs with a non-empty priority queue, or that call throws.
     */
    public IApiFinishedListener resourceDownloadApiFinishedListener = null;
    /**
     * One-shot guard for index results: set when the first result is posted, cleared only by
     * resetisIApiFinishedListenerCalled, which loadIssues calls on start.
     */
    private boolean isIApiFinishedListenerCalled = false;

    /**
     * Built lazily and reused until cancelAllPendingRequests or changeEndpoint replaces it. The
     * callback executor has zero core threads and an unbounded queue, so ThreadPoolExecutor starts
     * a thread only when none is alive; callbacks run one after another on a single worker that
     * ends after 60 seconds idle.
     */
    public FifaService getService() {
        if (fifaService == null) {
            okHttpClient = new DefaultOkClient().getOkHttpClient();
            Retrofit adapter = new Retrofit.Builder()
                    .baseUrl("http://cdn.weeklymag.example")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .callbackExecutor(new ThreadPoolExecutor(0, MAXIMUM_POOL_SIZE,
                            60L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            Util.threadFactory("Limited ThreadPool Dispatcher", false)))
                    .build();
            fifaService = adapter.create(FifaService.class);
        }

        return fifaService;
    }

    public void cancelAllPendingRequests() {
        // Shuts down the client's dispatcher threads, interrupting running calls, and drops the
        // service so the next getService call builds a new client and service. The client exists
        // only after getService has run once.
        okHttpClient.getDispatcher().getExecutorService().shutdownNow();
        fifaService = null;
    }

    public void resetisIApiFinishedListenerCalled() {
        isIApiFinishedListenerCalled = false;
    }

    public void loadIssues(final IApiFinishedListener apiFinishedListener) {
        loadIssues(apiFinishedListener, LanguageUtil.getLocaleCode());
    }

    public void loadIssues(final IApiFinishedListener apiFinishedListener, String language) {
        // Re-arms the one-shot flag so this load's result reaches its listener.
        resetisIApiFinishedListenerCalled();
        Call<List<Issue>> call = getService().index(language);
        call.enqueue(new RestCallback<List<Issue>>("http://cdn.weeklymag.example/"+"index/"+language+".json") {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                callOnFinishedOnMainThread(apiFinishedListener, false);
            }

            @Override
            public void onResponse(Response<List<Issue>> response, Retrofit retrofit) {
                super.onResponse(response, retrofit);
                if (response.isSuccess()) {
                    if (response.body() != null) {
                        // An update is flagged only for a 200 with isCacheHit false, while an
                        // update is in progress and the device is connected.
                        if (response.code() == 200 && App.UPDATE_IN_PROGRESS && NetworkHelper.isConnected() && !isCacheHit()) {
                            App.IS_NEW_UPDATE_AVAILABLE = true;
                        }
                        // Copies the current issues, then clears the shared map so only issues in
                        // this response remain. An issue listed again keeps its downloaded
                        // articles and assets from the copy; one missing from the response is
                        // dropped along with its data.
                        HashMap<String, Issue> backupHashMap = null;
                        if (DataManager.INSTANCE.getIssueHashMap() != null) {
                            backupHashMap = new HashMap<String, Issue>(DataManager.INSTANCE.getIssueHashMap());
                            DataManager.INSTANCE.getIssueHashMap().clear();
                        }
                        for (Issue responseIssue : response.body()) {
                            if (backupHashMap != null) {
                                if (backupHashMap.containsKey(responseIssue.getIssueID())) {
                                    Issue backupIssue = backupHashMap.get(responseIssue.getIssueID());
                                    responseIssue.setArticles(backupIssue.getArticles());
                                    responseIssue.setAssets(backupIssue.getAssets());
                                }
                            }
                            DataManager.INSTANCE.addIssue(responseIssue);
                        }
                        callOnFinishedOnMainThread(apiFinishedListener, true);
                    } else {
                        callOnFinishedOnMainThread(apiFinishedListener, false);
                    }

                } else {
                    callOnFinishedOnMainThread(apiFinishedListener, false);
                }
            }
        });
    }

    /**
     * Only the first call after a reset posts anything; later calls are ignored. The flag is set
     * on the calling thread before posting, so the listener runs on the main looper at most once
     * per load.
     */
    private void callOnFinishedOnMainThread(final IApiFinishedListener apiFinishedListener, final boolean isSuccess) {
        if (!isIApiFinishedListenerCalled) {
            isIApiFinishedListenerCalled = true;
             Handler mainHandler = new Handler(App.getAppContext().getMainLooper());
             Runnable myRunnable = new Runnable() {
                 @Override
                 public void run() {
                     apiFinishedListener.onFinished(isSuccess);
                 }
             };
             mainHandler.post(myRunnable);
        }
    }

    /**
     * downloadArticles removes issues from this same list as it goes, so the caller's list is
     * empty once the chain ends.
     */
    public void callDownloadArticles(List<Issue> issuesToBeUpdated, IApiFinishedListener apiFinishedListener) {
        downloadArticles(issuesToBeUpdated, apiFinishedListener);


    }

    /**
     * Takes the first issue, fetches its article data and calls itself again from the callback, so
     * issues load strictly in list order. parseUrl must run before getService: it switches the
     * base URL to the issue's host and returns the relative path. Each issue's result goes to
     * onFinishedArticlesDownloadedToIssue, with null on failure; onFinished(true) follows only
     * once the list runs out.
     */
    private void downloadArticles(final List<Issue> issues, final IApiFinishedListener apiFinishedListener) {
        if (issues.size() > 0) {
            final Issue selectedIssue = issues.remove(0);
            final String path = parseUrl(selectedIssue.getUrl());
            Call<ArticleContainer> call = getService().article(path);
            call.enqueue(new RestCallback<ArticleContainer>("http://cdn.weeklymag.example/"+path) {
                @Override
                public void onResponse(Response<ArticleContainer> response, Retrofit retrofit) {
                    super.onResponse(response, retrofit);
                    if (response.isSuccess()) {
                        Log.d(TAG, selectedIssue.getCover().getIssueName() + "'s articles has successfully downloaded!");
                        // Writes into the issue held in DataManager's map under this id rather
                        // than into selectedIssue, since loadIssues replaces the map's entries
                        // with new objects.
                        DataManager.INSTANCE.getIssueHashMap().get(selectedIssue.getIssueID()).setArticles(response.body().getArticles());
                        DataManager.INSTANCE.getIssueHashMap().get(selectedIssue.getIssueID()).setAssets(response.body().getAssets());
                        // Asset cleanup runs only for a 200 while connected, with isCacheHit false
                        // and App.LOAD_ISSUES_FIRST off; AssetDeletionTask gets the new asset
                        // list.
                        if (response.code() == 200 && (!isCacheHit() && NetworkHelper.isConnected() && !App.LOAD_ISSUES_FIRST)) {
                            AssetDeletionTask assetDeletionTask = new AssetDeletionTask(response.body().getAssets());
                            assetDeletionTask.execute();
                        }
                        apiFinishedListener.onFinishedArticlesDownloadedToIssue(selectedIssue);
                        downloadArticles(issues, apiFinishedListener);
                    } else {
                        // With isCacheHit false, the issue's articles and assets are replaced with
                        // empty lists, null is reported, and the chain moves on.
                        if (!isCacheHit()) {
                            Log.d(TAG, selectedIssue.getCover().getIssueName() + "'s articles download failed!");
                            Log.d(TAG, response.errorBody() != null ? response.errorBody().toString() + " - Error happened" : "Error is null");
                            DataManager.INSTANCE.getIssueHashMap().get(selectedIssue.getIssueID()).setArticles(new ArrayList<Article>());
                            DataManager.INSTANCE.getIssueHashMap().get(selectedIssue.getIssueID()).setAssets(new ArrayList<Asset>());
                            apiFinishedListener.onFinishedArticlesDownloadedToIssue(null);
                            downloadArticles(issues, apiFinishedListener);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // A cached copy goes on through onResponse; without one the next issue is
                    // fetched, as after a failed response.
                    super.onFailure(t);
                    if (!isCacheHit()) {
                        apiFinishedListener.onFinishedArticlesDownloadedToIssue(null);
                        downloadArticles(issues, apiFinishedListener);
                    }
                }
            });
        } else {
            // End of the chain; an empty list on the first call reports success right away.
            if (apiFinishedListener != null) {
                apiFinishedListener.onFinished(true);
            }
        }

    }

    public void saveResources() {
        saveResourceListPriorised();
    }

    /**
     * Drains the priority queue before the normal queue, one asset per step. Each step either
     * starts a download and continues from its finish callback, or continues at once when the
     * asset is skipped because its path resolves outside the external files directory, its file
     * already exists, or it has no URL. Once both queues are empty, a pending new-update state is
     * closed by clearing both App flags.
     */
    public void saveResourceListPriorised() {
        // Priority results must be reported somewhere, so a non-empty priority queue with no
        // listener is an error.
        if (resourceDownloadApiFinishedListener == null && DataManager.INSTANCE.getAssetDownloadQueuePriority().size() != 0) {
            throw new RuntimeException("Priorized queue must have an IApiFinishedListener");
        }


        if (DataManager.INSTANCE.getAssetDownloadQueuePriority().size() != 0) {
            Asset asset = DataManager.INSTANCE.getAssetDownloadQueuePriority().remove(0);
            File root = App.getAppContext().getExternalFilesDir(null);
            File assetFile = new File(root, asset.getPath());
            // A path that resolves outside the directory, for example through '..' segments, is
            // logged and skipped without notifying the listener.
            if (!isInsideDirectory(root, assetFile)) {
                Log.e(TAG, "Asset path outside storage directory: " + asset.getPath());
                saveResourceListPriorised();
            } else if (!StorageHelper.hasExternalStorageFile(assetFile)) {
                String url = getUrlMaxResNeeded(asset);
                if (url != null) {
                    FileDownloadHelper fileDownloadHelper = new FileDownloadHelper(url, asset.getPath(), new FileDownloadHelper.OnDownloadFinishedListener() {
                        @Override
                        public void onDownloadFinished(boolean isSuccess) {
                            if (resourceDownloadApiFinishedListener != null) {
                                resourceDownloadApiFinishedListener.onFinished(isSuccess);
                            }
                            saveResourceListPriorised();
                        }
                    });
                    fileDownloadHelper.execute();
                } else {
                    if (resourceDownloadApiFinishedListener != null) {
                        resourceDownloadApiFinishedListener.onFinished(false);
                    }
                    // An asset with no usable URL is skipped and the queues go on.
                    saveResourceListPriorised();
                }
            } else {
                saveResourceListPriorised();
            }
        } else if (DataManager.INSTANCE.getAssetDownloadQueue().size() != 0) {
            Asset asset = DataManager.INSTANCE.getAssetDownloadQueue().remove(0);
            File root = App.getAppContext().getExternalFilesDir(null);
            File assetFile = new File(root, asset.getPath());
            if (!isInsideDirectory(root, assetFile)) {
                Log.e(TAG, "Asset path outside storage directory: " + asset.getPath());
                saveResourceListPriorised();
            } else if (!StorageHelper.hasExternalStorageFile(assetFile)) {
                String url = getUrlMaxResNeeded(asset);
                if (url != null) {
                    FileDownloadHelper fileDownloadHelper = new FileDownloadHelper(url, asset.getPath(), new FileDownloadHelper.OnDownloadFinishedListener() {
                        @Override
                        public void onDownloadFinished(boolean isSuccess) {
                            // A normal-queue result is reported only when the priority queue is
                            // empty at that moment, so a listener waiting on priority assets hears
                            // nothing from other downloads.
                            if (DataManager.INSTANCE.getAssetDownloadQueuePriority().size() == 0) {
                                if (resourceDownloadApiFinishedListener != null) {
                                    resourceDownloadApiFinishedListener.onFinished(isSuccess);
                                }
                            }
                            saveResourceListPriorised();
                        }
                    });
                    fileDownloadHelper.execute();
                } else {
                    if (resourceDownloadApiFinishedListener != null) {
                        resourceDownloadApiFinishedListener.onFinished(false);
                    }
                    // An asset with no usable URL is skipped and the queues go on.
                    saveResourceListPriorised();
                }
            } else {
                saveResourceListPriorised();
            }


        } else {
            // Both flags are cleared only when loadIssues had flagged a new update; otherwise
            // nothing changes.
            if (App.IS_NEW_UPDATE_AVAILABLE) {
                App.IS_NEW_UPDATE_AVAILABLE = false;
                App.UPDATE_IN_PROGRESS = false;
            }
        }

    }

    /**
     * Compares canonical paths, so '..' and symbolic links are resolved first. The added separator
     * makes a sibling with the same prefix fail: with root /a/files, /a/files2/x fails while
     * /a/files/img/x passes. The root itself also fails, since /a/files lacks the trailing
     * separator. A null root falls back to the current directory, and an IOException gives false.
     */
    private static boolean isInsideDirectory(File root, File file) {
        try {
            String rootPath = (root != null ? root : new File("")).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * getService runs first so the shared client exists. The new Retrofit reuses that client but
     * sets no callback executor, so Retrofit's platform default handles callbacks instead of the
     * limited pool; the new service then serves every later request, index loads included, until
     * it is replaced or cancelled.
     */
    public void changeEndpoint(String newEndpoint) {
        getService();
        Retrofit adapter = new Retrofit.Builder()
                .baseUrl(newEndpoint)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        fifaService = adapter.create(FifaService.class);
    }

    public String getUrlMaxResNeeded(Asset asset) {
        String url = null;
        switch (App.getScreenSizeCode()) {
            default:
                if (asset.getUrls().containsKey("@1x")) {
                    url = asset.getUrls().get("@1x");
                }
                break;
            case "@2x":
                if (asset.getUrls().containsKey("@2x")) {
                    url = asset.getUrls().get("@2x");
                } else if (asset.getUrls().containsKey("@1x")) {
                    url = asset.getUrls().get("@1x");
                }
                break;
            case "@3x":
                if (asset.getUrls().containsKey("@3x")) {
                    url = asset.getUrls().get("@3x");
                } else if (asset.getUrls().containsKey("@2x")) {
                    url = asset.getUrls().get("@2x");
                } else if (asset.getUrls().containsKey("@1x")) {
                    url = asset.getUrls().get("@1x");
                }
                break;
        }
        return url;
    }

    public String parseUrl(String url) {
        String path = "";
        try {
            URL u = new URL(url);
            String endpoint = u.getProtocol() + "://" + u.getHost();
            changeEndpoint(endpoint);
            path = u.getPath();
            if (path != null && path.startsWith("/")) {
                path = path.replaceFirst("/", "");
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "Unable to parse url: " + url);
        }
        return path;
    }


}
