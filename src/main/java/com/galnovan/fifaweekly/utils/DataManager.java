/*
 * Holds the app's in-memory store for issues, favourite articles, HTTP cache validators and asset
 * download queues, with helpers that schedule the timed update and prune cached data. initData
 * must run first: it loads ETags and favourites from PersistenceHelper files, then deletes assets
 * of issues beyond the first MAX_ISSUE_SIZE entries of the cached index. Mutators set dirty flags,
 * so savePersistentData writes back only what changed. Issues are added one at a time into an
 * insertion-ordered map. initAssetDownloadQueue scans that map for assets not yet on external
 * storage, and cacheImageCallback walks a list to fetch cover images one after another.
 */
package com.galnovan.fifaweekly.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.galnovan.fifaweekly.App;
import com.galnovan.fifaweekly.Constants;
import com.galnovan.fifaweekly.fragments.IssuesFragment;
import com.galnovan.fifaweekly.helper.ImageLoaderHelper;
import com.galnovan.fifaweekly.helper.PersistenceHelper;
import com.galnovan.fifaweekly.helper.StorageHelper;
import com.galnovan.fifaweekly.models.Article;
import com.galnovan.fifaweekly.models.ArticleContainer;
import com.galnovan.fifaweekly.models.Asset;
import com.galnovan.fifaweekly.models.ETag;
import com.galnovan.fifaweekly.models.Favourite;
import com.galnovan.fifaweekly.models.Issue;
import com.galnovan.fifaweekly.service.AssetDeletionTask;
import com.galnovan.fifaweekly.service.TimedUpdateTaskReceiver;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public enum DataManager
{
	/**
	 * The single enum constant makes this a process-wide singleton, so every caller shares its
	 * fields.
	 */
	INSTANCE;

	private final String                 TAG               = DataManager.class.getCanonicalName();
	/**
	 * Number of leading entries in the cached index whose assets are kept; entries at position 12
	 * or later are pruned.
	 */
	private final int                    MAX_ISSUE_SIZE    = 12;
	/**
	 * Dirty flag set by removeEtag and addETag, and cleared after savePersistentData writes the
	 * map.
	 */
	private       boolean                isETagsChanged    = false;
	/**
	 * Dirty flag for the favourites list, set by add, clear and a successful remove, and cleared
	 * after saving.
	 */
	private       boolean                isFavouriteListChanged  = false;
	/**
	 * Null until loadFavourites runs, so the favourite methods need initData or loadFavourites to
	 * run first.
	 */
	private       ArrayList<Favourite>   favouriteArticlesList;
	/**
	 * Keeps the order of addIssue calls; it is created lazily by addIssue or getIssueHashMap.
	 */
	private       LinkedHashMap<String, Issue>     issueHashMap;
	/**
	 * Keyed by request URL; null until initData runs.
	 */
	private       HashMap<String, ETag>  eTagHashMap;
	private       SimpleDateFormat       issueDateFormat;
	private       IssuesFragment         issuesFragment;
	private       ArrayList<Asset>       assetDownloadQueue         = new ArrayList<>();
	private       ArrayList<Asset>       assetDownloadQueuePriority = new ArrayList<>();

	/* @return the remaining days until the next selected day (where Sunday is day 1, ..., Saturday day 7) */
	public static int getDaysToNextSelectedDay(int nextDay)
	{
		// Calendar numbers days the same way, from Sunday 1 to Saturday 7, so the two values can
		// be subtracted directly.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		int daysUntilRelease = nextDay - today;

		// A negative difference means the day has already passed this week, and adding 7 wraps to
		// next week. For example, today Friday (6) and nextDay Monday (2) give 2 - 6 = -4, then +7
		// = 3 days. The same day gives 0, not 7.
		if (daysUntilRelease < 0)
		{
			daysUntilRelease += 7;
		}

		return daysUntilRelease;
	}

	/** Sets the next time when a timed update is supposed to occur,
	 * note it has a 4 hour offset of the exact time
	 * @param context current context
	 */
	public static void setNextUpdateTime(Context context)
	{

		//Get next date to trigger
		Calendar nextDate = Calendar.getInstance();

		// The alarm fires Constants.UPDATE_FREQUENCY_HOUR hours from now.
		nextDate.add(Calendar.HOUR, Constants.UPDATE_FREQUENCY_HOUR);

		//Get alarm manager for scheduling
		Intent i = new Intent(context, TimedUpdateTaskReceiver.class);
		// A fixed request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time,
		// so a new call replaces the pending alarm instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device when it fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextDate.getTimeInMillis(), pendingIntent);
		Log.d(TimedUpdateTaskReceiver.TAG, "Scheduled update: " + nextDate.getTime().toString());
	}

	public ArrayList<Asset> getAssetDownloadQueue()
	{
		return assetDownloadQueue;
	}

	public void setAssetDownloadQueue(ArrayList<Asset> assetDownloadQueue)
	{
		this.assetDownloadQueue = assetDownloadQueue;
	}

	public ArrayList<Asset> getAssetDownloadQueuePriority()
	{
		return assetDownloadQueuePriority;
	}

	public void setAssetDownloadQueuePriority(ArrayList<Asset> assetDownloadQueuePriority)
	{
		this.assetDownloadQueuePriority = assetDownloadQueuePriority;
	}

	public void initData()
	{
		// readObject returns null when no file has been written yet; the check below handles that.
		eTagHashMap = (HashMap<String, ETag>) PersistenceHelper.readObject(Constants.E_TAGS_FILE_NAME);

		if (eTagHashMap == null)
		{
			eTagHashMap = new HashMap<>();
		}

		// ETags are loaded before the cleanup because removeIssueAssetsFromCacheIfNeeded calls
		// removeEtag, which needs the map.
		loadFavourites();
		removeIssueAssetsFromCacheIfNeeded();
	}

	public void setIssuesFragment(IssuesFragment issuesFragment)
	{
		this.issuesFragment = issuesFragment;
	}

	public void initAssetDownloadQueue()
	{
		ArrayList<Asset> assetList = new ArrayList<>();

		// Only issues already added through addIssue are scanned. Issues with null asset lists,
		// null assets and assets whose file already exists under the app's external files dir are
		// skipped.
		for (String key : DataManager.INSTANCE.getIssueHashMap().keySet())
		{
			Issue issue = DataManager.INSTANCE.getIssueHashMap().get(key);

			if (issue.getAssets() != null)
			{
				for (Asset asset : issue.getAssets())
				{
					if (asset != null)
					{
						File dir = App.getAppContext().getExternalFilesDir(null);
						File file = new File(dir, asset.getPath());

						if (!StorageHelper.hasExternalStorageFile(file))
						{
							assetList.add(asset);
						}
					}
				}
			}
		}

		// Missing assets are appended to any queue already present; the else branch covers a queue
		// set to null through setAssetDownloadQueue.
		if (DataManager.INSTANCE.getAssetDownloadQueue() != null)
		{
			DataManager.INSTANCE.getAssetDownloadQueue().addAll(assetList);
		}
		else
		{
			DataManager.INSTANCE.setAssetDownloadQueue(assetList);
		}
	}

	public void savePersistentData()
	{
		// Each collection is written only when it changed since the last save, and its flag is
		// reset afterwards.
		if (isFavouriteListChanged)
		{
			PersistenceHelper.writeToObject(favouriteArticlesList, Constants.FAVORITE_ARTICLES_FILE_NAME);
			isFavouriteListChanged = false;
		}

		if (isETagsChanged)
		{
			PersistenceHelper.writeToObject(eTagHashMap, Constants.E_TAGS_FILE_NAME);
			isETagsChanged = false;
		}
	}

	public void addFavouriteArticle(Favourite favourite)
	{
		favouriteArticlesList.add(favourite);
		isFavouriteListChanged = true;
	}

	public void clearFavouriteArticles()
	{
		favouriteArticlesList.clear();
		isFavouriteListChanged = true;
	}

	/**
	 * Matches by article id, not object identity. Only the first match is removed, and the break
	 * stops the loop right after the removal so it never advances over the modified list.
	 */
	public void removeFavouriteArticle(Favourite favourite)
	{
		for (Favourite fav : favouriteArticlesList)
		{
			if (fav.getArticleId().equals(favourite.getArticleId()))
			{
				favouriteArticlesList.remove(fav);
				isFavouriteListChanged = true;
				break;
			}
		}
	}

	public boolean isArticleFavourite(String articleId)
	{
		for (Favourite fav : favouriteArticlesList)
		{
			if (fav.getArticleId().equals(articleId))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns true as soon as any article of the issue has its id in the favourites list; an issue
	 * with no articles gives false.
	 */
	public boolean hasFavouriteArticle(Issue issue)
	{
		for (Article article : issue.getArticles())
		{
			for (Favourite fav : favouriteArticlesList)
			{
				if (fav.getArticleId().equals(article.getId()))
				{
					return true;
				}
			}
		}

		return false;
	}

	public ArrayList<Favourite> getFavouriteArticlesList()
	{
		return favouriteArticlesList;
	}

	public void loadFavourites()
	{
		ArrayList<Favourite> favourites = (ArrayList<Favourite>) PersistenceHelper.readObject(Constants.FAVORITE_ARTICLES_FILE_NAME);

		if (favourites == null)
		{
			favouriteArticlesList = new ArrayList<>();
		}
		else
		{
			favouriteArticlesList = favourites;
		}
	}

	/**
	 * A repeated issue ID replaces the stored issue but keeps its original position in the
	 * LinkedHashMap.
	 */
	public void addIssue(Issue issue)
	{
		if (issueHashMap == null)
		{
			issueHashMap = new LinkedHashMap<>();
		}
		issueHashMap.put(issue.getIssueID(), issue);
	}

	public HashMap<String, Issue> getIssueHashMap()
	{
		if (issueHashMap == null)
		{
			issueHashMap = new LinkedHashMap<>();
		}

		return issueHashMap;
	}


	/**
	 * Removes the head of the list and loads its cover for App.getScreenSizeCode(), so the list
	 * must be non-empty. Every listener outcome except start hands the shortened list back to
	 * cacheImageCallback. Covers are therefore fetched one at a time, and a failure does not stop
	 * the chain.
	 */
	private void preCacheImages(final List<Issue> issues)
	{
		String imageUrl = issues.remove(0).getCover().getAsset().getUrls().get(App.getScreenSizeCode());

		ImageLoaderHelper.INSTANCE.loadImage(imageUrl, new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				cacheImageCallback(issues);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				cacheImageCallback(issues);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{
				cacheImageCallback(issues);
			}
		});
	}

	/**
	 * Entry point of the pre-caching chain; it consumes the list it is given. Heads already in the
	 * disc cache are dropped without loading: for [A cached, B not], A is dropped and then B is
	 * loaded. An empty list ends the chain.
	 */
	public void cacheImageCallback(List<Issue> issues)
	{
		if (issues.size() > 0)
		{
			String imageUrl = issues.get(0).getCover().getAsset().getUrls().get(App.getScreenSizeCode());
			if (ImageLoaderHelper.INSTANCE.isFileInDiscCache(imageUrl))
			{
				issues.remove(0);
				cacheImageCallback(issues);
			}
			else
			{
				preCacheImages(issues);
			}
		}
	}

	/**
	 * Returns null when no validators are stored for the URL.
	 */
	public ETag getETagIfAny(String url)
	{
		if (eTagHashMap.containsKey(url))
		{
			return eTagHashMap.get(url);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns whether an entry existed; only an actual removal marks the map for saving.
	 */
	public boolean removeEtag(String url)
	{
		if (eTagHashMap.containsKey(url))
		{
			eTagHashMap.remove(url);
			isETagsChanged = true;
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Copies the ETag and Last-Modified response headers. The entry is stored only if
	 * hasBothValuesInitialized accepts it; otherwise any earlier entry for the URL stays as it
	 * was.
	 */
	public void addETag(Headers headers, String url)
	{
		ETag eTag = new ETag();

		if (headers.get("ETag") != null)
		{
			eTag.setIfNoneMatch(headers.get("ETag"));
		}

		if (headers.get("Last-Modified") != null)
		{
			eTag.setLastModifiedSince(headers.get("Last-Modified"));
		}

		if (eTag.hasBothValuesInitialized())
		{
			eTagHashMap.put(url, eTag);
			isETagsChanged = true;
		}
	}

	/* Removes the cached image assets and ETags of the issues beyond the newest MAX_ISSUE_SIZE ones */
	public void removeIssueAssetsFromCacheIfNeeded()
	{
		// Uses the current locale code, so only the index of the active language is pruned.
		ArrayList<String> removableIssuesArticleUrls = collectUnnecessaryArticleUrls(LanguageUtil.getLocaleCode());
		ArrayList<Asset> removableAssets = new ArrayList<>();

		for (String url : removableIssuesArticleUrls)
		{
			collectUnnecessaryAssetPath(removableAssets, url);
		}

		// Asset paths are collected first, from the cached article container of each URL; the
		// ETags for those URLs are dropped afterwards.
		for (String url : removableIssuesArticleUrls)
		{
			removeEtag(url);
		}

		// Deletion runs in AssetDeletionTask, and the task is started even when the list is empty.
		new AssetDeletionTask(removableAssets).execute();
	}

	/** Collects the unnecessary article urls */
	private ArrayList<String> collectUnnecessaryArticleUrls(String languageCode)
	{
		ArrayList<String> removableIssuesArticleUrls = new ArrayList<>();
		// Builds the index URL for the language; its MD5 hex names the persisted file read next.
		String url = "http://cdn.weeklymag.example/index/" + languageCode + ".json";
		// Read the way RestCallback cached the index: serialized under the MD5 hex of its URL.
		Object cachedIndex = PersistenceHelper.readObject(Util.md5Hex(url));

		if (cachedIndex != null)
		{
			List<Issue> issuesList = (List<Issue>) cachedIndex;

			if (issuesList != null)
			{
				// Walks from the end and collects every entry at position MAX_ISSUE_SIZE or later.
				// For example, 15 cached issues give the URLs at positions 14, 13 and 12, while 12
				// or fewer give an empty list. No cached index also gives an empty list.
				for (int i = issuesList.size() - 1; i >= 0; i--)
				{
					if (i >= MAX_ISSUE_SIZE)
					{
						removableIssuesArticleUrls.add(issuesList.get(i).getUrl());
					}
				}
			}
		}

		return removableIssuesArticleUrls;
	}

	private void collectUnnecessaryAssetPath(ArrayList<Asset> unnecessaryAssetsPath, String articleUrl)
	{
		// Each article URL's cached ArticleContainer is looked up by the MD5 hex of the URL, the
		// same key scheme as the index.
		Object cachedArticles = PersistenceHelper.readObject(Util.md5Hex(articleUrl));

		if (cachedArticles != null)
		{
			ArticleContainer articleContainer = (ArticleContainer) cachedArticles;

			if (articleContainer != null && articleContainer.getAssets() != null)
			{
				for (Asset asset : articleContainer.getAssets())
				{
					// Only assets whose path contains "/image" are collected for deletion; all
					// other assets stay on disk.
					if (asset.getPath().contains("/image"))
					{
						unnecessaryAssetsPath.add(asset);
					}
				}
			}
		}
	}

	public SimpleDateFormat getIssueDateFormat()
	{
		// The format is created on first use from Constants.ISSUE_DATE_FORMAT and reused after
		// that.
		if (issueDateFormat == null)
		{
			issueDateFormat = new SimpleDateFormat(Constants.ISSUE_DATE_FORMAT);
		}
		return issueDateFormat;
	}
}
