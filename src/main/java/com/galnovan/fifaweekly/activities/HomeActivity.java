/*
 * Main screen: it hosts the fragment container, the table-of-contents drawer, a logo that opens
 * settings, a loading spinner and a no-connection view. Creation loads the issues through
 * ApiHelper with the spinner shown. On success it downloads the articles, queues the assets and
 * caches the images. On failure it shows a retry view. Static drawer methods record a pending
 * issue id and article position. onDrawerClosed then uses them either to push an
 * ArticleHostFragment or to load the page into the article that is already open. Fragment
 * navigation goes through pushFragment, which reuses an existing back-stack entry with the same
 * tag instead of adding another.
 */
package com.galnovan.fifaweekly.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.galnovan.fifaweekly.App;
import com.galnovan.fifaweekly.Constants;
import com.galnovan.fifaweekly.R;
import com.galnovan.fifaweekly.adapters.TableOfContentsAdapter;
import com.galnovan.fifaweekly.fragments.ArticleHostFragment;
import com.galnovan.fifaweekly.fragments.IssuesFragment;
import com.galnovan.fifaweekly.fragments.SettingsFragment;
import com.galnovan.fifaweekly.fragments.accessories.IFragmentHost;
import com.galnovan.fifaweekly.fragments.accessories.NamedFragment;
import com.galnovan.fifaweekly.helper.BlurHelper;
import com.galnovan.fifaweekly.helper.UIHelper;
import com.galnovan.fifaweekly.models.Article;
import com.galnovan.fifaweekly.models.Issue;
import com.galnovan.fifaweekly.network.ApiHelper;
import com.galnovan.fifaweekly.network.IApiFinishedListener;
import com.galnovan.fifaweekly.utils.CommonGestureDetectorcompatListener;
import com.galnovan.fifaweekly.utils.CommonSpringHandler;
import com.galnovan.fifaweekly.utils.DataManager;
import com.galnovan.fifaweekly.utils.LanguageUtil;
import com.galnovan.fifaweekly.utils.ParallaxTransformationUtil;
import com.galnovan.fifaweekly.utils.TTSService;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Drawer, adapter and title are static so other classes can drive the table of contents; they
 * point at the latest created instance until it is destroyed.
 */
public class HomeActivity extends AppCompatActivity implements IFragmentHost, View.OnTouchListener
		, CommonGestureDetectorcompatListener.OnCommonGestureListener
		, CommonSpringHandler.OnSpringEventListener, DrawerLayout.DrawerListener {
	/**
	 * Set in onResume and cleared in onPause, and read through isActivityPaused.
	 */
	private boolean isActivityPaused;

	private ProgressBar mProgressBar;
	private View mVFragmentContainer;
	private FrameLayout mFlLogoContainer;
	private View mVNoConnectionContainer;

	private CommonSpringHandler springHandler;

	private float origX;
	private boolean menuOpened = false;
	private boolean isMenuFocusable = true;

	private GestureDetectorCompat detector;

	public static DrawerLayout sDrawerLayout;
	private static RecyclerView mDrawerRecyclerView;
	public static TableOfContentsAdapter sTableOfContentsAdapter;
	private static LinearLayoutManager mLinearLayoutManager;
	private static TextView issueTitle;
	/**
	 * Pending issue to open. It is set by closeDrawerShowArticle and cleared in onDrawerClosed
	 * once that method has used it.
	 */
	private static String mIssueID = null;
	public static int mSelectedPosition;
	/**
	 * Decides on drawer close whether a new ArticleHostFragment is pushed or the page is loaded
	 * into the open one. Within this file it is only ever set to true.
	 */
	public static boolean sArticleOpen = false;

	/**
	 * Tracked by onDrawerOpened and onDrawerClosed, so that back closes the drawer before doing
	 * anything else.
	 */
	private boolean mDrawerOpen = false;

	/**
	 * Usable only while an instance lies between initSideMenu and onDestroy, because the static
	 * views are null outside that window. The list is scrolled so that the item sits 20 px below
	 * the top.
	 */
	public static void openDrawer(int pos) {
		mSelectedPosition = pos;
		mLinearLayoutManager.scrollToPositionWithOffset(pos, 20);
		sTableOfContentsAdapter.setPage(pos);
		sDrawerLayout.openDrawer(Gravity.LEFT);
	}

	/**
	 * Unlike the int overload, this one leaves mSelectedPosition alone and scrolls to the issue's
	 * own selected article.
	 */
	public static void openDrawer(Issue issue) {
		issueTitle.setText(issue.getCover().getIssueName());
		mLinearLayoutManager.scrollToPositionWithOffset(issue.getSelectedArticlePosition(), 20);
		sTableOfContentsAdapter.setIssue(issue);
		sDrawerLayout.openDrawer(Gravity.LEFT);
	}

	/**
	 * Only records the choice. The fragment change happens in onDrawerClosed after the drawer has
	 * finished closing.
	 */
	public static void closeDrawerShowArticle(Issue issue) {
		mIssueID = issue.getIssueID();
		mSelectedPosition = issue.getSelectedArticlePosition();
		sDrawerLayout.closeDrawer(Gravity.LEFT);
	}

	/**
	 * Refreshes the title and the table of contents without opening the drawer.
	 */
	public static void setOpenedIssue (Issue issue) {
		issueTitle.setText(issue.getCover().getIssueName());
		sTableOfContentsAdapter.setIssue(issue);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Config.setContext(getApplicationContext());
		Config.setDebugLogging(false);

		//SharedPrefs laden
		SharedPreferences prefs = getSharedPreferences(Constants.SHAREDPREF_SETTINGS_KEY, MODE_PRIVATE);

		// if app was open for the first time the sync frequency is set
		if (prefs.getBoolean(Constants.SHAREDPREF_FIRST_START_KEY, true)) {
			prefs.edit().putBoolean(Constants.SHAREDPREF_FIRST_START_KEY, false).apply();
			DataManager.setNextUpdateTime(this);
		}

		LanguageUtil.initLanguageFromSharedPrefOrLocale();

		// Set true so that the onStart which follows onCreate does not start a second load. The
		// loadData callback below sets it back to false.
		App.LOAD_ISSUES_FIRST = true;
		setContentView(R.layout.activity_home);
		mFlLogoContainer = (FrameLayout) findViewById(R.id.logoContainer);

		mProgressBar = (ProgressBar)findViewById(R.id.pb_loader);
		mVFragmentContainer = findViewById(R.id.view_fragment_container);
		mVNoConnectionContainer = findViewById(R.id.view_no_connection);

		// The drawer statics are wired before any fragment or load runs, so callers that open the
		// drawer find them ready.
		initSideMenu();
		initObjects();
		initEventHandlers();
		pushFragment(new IssuesFragment(), IssuesFragment.TAG);

		ApiHelper.INSTANCE.resetisIApiFinishedListenerCalled();
		loadData(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// On later starts, for example after returning from the background, it reloads without the
		// spinner. It is skipped while the first load is still pending.
		if (!App.LOAD_ISSUES_FIRST) {
			loadData(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityPaused = false;
		Config.collectLifecycleData(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActivityPaused = true;
		Config.pauseCollectingLifecycleData();
	}

	private void initSideMenu(){
		issueTitle = (TextView) findViewById(R.id.issueTitle);
		View includedSideMenuLayout = findViewById(R.id.included_side_menu);
		sDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		sDrawerLayout.setDrawerListener(this);
		sDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		sDrawerLayout.setScrimColor(getResources().getColor(R.color.drawer_background_overlay));
		mDrawerRecyclerView = (RecyclerView) includedSideMenuLayout.findViewById(R.id.rv_side_menu);
		mLinearLayoutManager = new LinearLayoutManager(this);
		mDrawerRecyclerView.setLayoutManager(mLinearLayoutManager);
		sTableOfContentsAdapter = new TableOfContentsAdapter(this);
		mDrawerRecyclerView.setAdapter(sTableOfContentsAdapter);
	}

	private void initObjects(){
		mVNoConnectionContainer.setVisibility(View.GONE);

		CommonGestureDetectorcompatListener detectorListener = new CommonGestureDetectorcompatListener(this);
		detector = new GestureDetectorCompat(this, detectorListener);

		DataManager.INSTANCE.initData();

		springHandler = new CommonSpringHandler(this);
	}

	private void initEventHandlers(){
		mFlLogoContainer.setOnTouchListener(this);
		mVNoConnectionContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVNoConnectionContainer.setVisibility(View.GONE);
				App.LOAD_ISSUES_FIRST =true;
				loadData(true);
			}
		});
	}

	public void loadData(final boolean shouldShowLoad) {
		if (shouldShowLoad)
			startLoaderAnimation();

		ApiHelper.INSTANCE.loadIssues(new IApiFinishedListener() {
			@Override
			public void onFinished(boolean isSuccess) {
				// Uses the same flag, so the spinner is hidden only if this call showed it.
				if (shouldShowLoad)
					stopLoaderAnimation();
				// Observers are notified and the first-load flag cleared whether or not the load
				// succeeded.
				App.notifyUpdateActionObservers();
				App.LOAD_ISSUES_FIRST = false;
				if (isSuccess) {
					// Every loaded issue is passed on as a copy of the issue map's values.
					ApiHelper.INSTANCE.callDownloadArticles(new ArrayList<Issue>(DataManager.INSTANCE.getIssueHashMap().values()), new IApiFinishedListener() {
						@Override
						public void onFinished(boolean isSuccess) {
							if (isSuccess) {
								DataManager.INSTANCE.initAssetDownloadQueue();
                                ApiHelper.INSTANCE.saveResources();
							}
							// Image caching runs after the article download whether or not it
							// succeeded. The asset queue and resource save run only on success.
							DataManager.INSTANCE.cacheImageCallback(new ArrayList<Issue>(DataManager.INSTANCE.getIssueHashMap().values()));
						}
						@Override
						public void onFinishedArticlesDownloadedToIssue(Issue issue) {
							if (issue != null) {
								// Stamps each downloaded article with the id of its issue.
								for (Article article : issue.getArticles()) {
									article.setIssueId(issue.getIssueID());
								}
							}
						}
					});
				} else {
					// The click handler on this view hides it again, sets the first-load flag and
					// retries with the spinner.
					mVNoConnectionContainer.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFinishedArticlesDownloadedToIssue(Issue issue) {

			}
		});
	}

	public void setLogoVisible(){
		mFlLogoContainer.setVisibility(View.VISIBLE);
	}

	public void setLogoInvisible(){
		mFlLogoContainer.setVisibility(View.GONE);
	}

	public void startLoaderAnimation(){
		// Posting through the view makes the progress change run on the UI thread, whichever
		// thread the listener callback arrives on.
		mFlLogoContainer.post(new Runnable() {
			@Override
			public void run() {
				UIHelper.showProgress(true, mProgressBar, mVFragmentContainer);
			}
		});
	}

	public void stopLoaderAnimation(){
		mFlLogoContainer.post(new Runnable() {
			@Override
			public void run() {
				UIHelper.showProgress(false, mProgressBar, mVFragmentContainer);
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Persistent data is saved on every stop, not only when the activity is destroyed.
		DataManager.INSTANCE.savePersistentData();
	}

	@Override
	protected void onDestroy() {
		// Resets the shared parallax offset so that the next instance starts from zero.
		ParallaxTransformationUtil.setScrollDyToOverallPositionInPixels(0);

		//shut down TTS
		TTSService.INSTANCE.destroyTTS();
		// The static views hold this activity, so they are let go with it.
		sDrawerLayout = null;
		mDrawerRecyclerView = null;
		sTableOfContentsAdapter = null;
		mLinearLayoutManager = null;
		issueTitle = null;
		super.onDestroy();
	}

	public NamedFragment getActiveNamedFragment() {
		// Returns null when the container is empty or holds a fragment that is not a
		// NamedFragment.
		return getSupportFragmentManager().findFragmentById(R.id.view_fragment_container) instanceof NamedFragment
				? (NamedFragment) getSupportFragmentManager().findFragmentById(R.id.view_fragment_container) : null;
	}

	public void clearBackStack() {
		FragmentManager fm = getSupportFragmentManager();
		// popBackStackImmediate pops synchronously, so the count drops on each pass until the
		// stack is empty.
		while (fm.getBackStackEntryCount() > 0) {
			fm.popBackStackImmediate();
		}
	}

	@Override
	public void onBackPressed() {
		// Order: an open drawer is closed first. Next, the active fragment may consume the press.
		// Then, with one entry or none, the activity finishes instead of popping to an empty
		// container; for example, with only the issues list on the stack (count 1) back closes the
		// app.
		if (mDrawerOpen) {
			sDrawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			NamedFragment namedFragment = getActiveNamedFragment();
			if (namedFragment == null || !namedFragment.onBackPressed()) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				if (fragmentManager.getBackStackEntryCount() <= 1) {
					this.finish();
				} else {
					super.onBackPressed();
				}
			}
		}
	}

	@Override
	public void pushFragment(final NamedFragment fragment, String tag, boolean addToStack) {
		// Pushing the instance already on screen does nothing, which matters for the shared
		// SettingsFragment.instance.
		if (fragment == this.getActiveNamedFragment()) {
			return;
		}

		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		int backStackCount = fragmentManager.getBackStackEntryCount();
		FragmentManager.BackStackEntry backStackEntry;

		boolean poppedBack = false;
		String backStackName;
		// If an entry with this tag exists, every entry above it is popped so that it becomes the
		// top, and the passed fragment is not added. For example, with [Issues, Article, Settings]
		// and tag Article, the match is at index 1, one pop leaves [Issues, Article], and
		// poppedCount lowers the loop bound so index 2 is not read again.
		if (tag != null) {
			int poppedCount = 0;
			for (int index = 0; index < backStackCount - poppedCount; index++) {
				backStackEntry = fragmentManager.getBackStackEntryAt(index);
				backStackName = backStackEntry.getName();
				if (backStackName.equals(tag)) {
					poppedBack = true;
					for (int i = backStackCount; i > index + 1; i--) {
						fragmentManager.popBackStackImmediate();
						poppedCount++;
					}
				}
			}
		}

		if (!poppedBack) {
			// The first fragment is added to the empty container, and each later one replaces it.
			if (backStackCount == 0){
				fragmentTransaction.add(R.id.view_fragment_container, fragment, tag);
			} else
				fragmentTransaction.replace(R.id.view_fragment_container, fragment, tag);
			if (addToStack) {
				fragmentTransaction.addToBackStack(tag);
			}

		}
		// Commits even after the state has been saved, accepting that this transaction may be lost
		// if the activity is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void pushFragment(NamedFragment fragment, String tag) {
		this.pushFragment(fragment, tag, true);
	}

	@Override
	public FragmentManager getHostFragmentManager() {
		return this.getSupportFragmentManager();
	}

	public void setLanguage(Locale selectedLocale) {
		// Changes the shared configuration and the default locale, which only affects resources
		// looked up after the call.
		Configuration configuration = getResources().getConfiguration();
		configuration.locale = selectedLocale;
		Locale.setDefault(selectedLocale);
		getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result=false;
		// Only touches on the logo container go to the gesture detector, and the other views
		// report them as unhandled.
		switch (v.getId()){
			case R.id.logoContainer :
				result = detector.onTouchEvent(event);
				break;
		}
		return result;
	}

	@Override
	public void onTapConfirmed() {
		// A tap slides the logo from -35 px to 0 over 200 ms, then toggles settings. Both the end
		// and the cancel callbacks toggle, so an interrupted animation still opens or closes the
		// menu.
		if (isMenuFocusable && !menuOpened) {
			// animate here
			ObjectAnimator moveOffsetAnimator = ObjectAnimator.ofFloat(mFlLogoContainer, View.TRANSLATION_X, -35F, 0F);
			AnimatorSet logoAnimatorSet = new AnimatorSet();
			logoAnimatorSet.play(moveOffsetAnimator);
			logoAnimatorSet.setDuration(200);
			logoAnimatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					toggleSettingsMenu();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					toggleSettingsMenu();
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			logoAnimatorSet.start();
		}
	}

	private void toggleSettingsMenu() {
		// With settings showing, back is used, and it may pop the fragment or finish the activity.
		// Otherwise the screen is captured before the push, so the blur background shows the
		// content that lies under settings.
		if (this.getActiveNamedFragment() instanceof SettingsFragment) {
			this.onBackPressed();
		} else {
			View root = getWindow().getDecorView().findViewById(android.R.id.content);
			SettingsFragment.instance.setBackgroundForBlur(BlurHelper.takeScreenShot(root));
			this.pushFragment(SettingsFragment.instance, SettingsFragment.TAG);
		}
	}

	@Override
	public void onFling(CommonGestureDetectorcompatListener.FlingDirection flingDirection) {}

	@Override
	public void onSpringUpdate(float pos) {
		// Each spring step moves the logo to the spring's current position.
		mFlLogoContainer.setX(pos);
	}

	@Override
	public void onSpringAtRest(float pos) {

	}

	public boolean isActivityPaused() {
		return isActivityPaused;
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {}

	@Override
	public void onDrawerOpened(View drawerView) {
		mDrawerOpen = true;
		// The drawer is unlocked while open so it can be swiped shut, and locked closed again once
		// closed, so only code can open it.
		sDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		mDrawerOpen = false;
		sDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// Without an open article, a pending issue id pushes a new ArticleHostFragment at the
		// selected position and marks an article as open. A closed drawer with no pending id
		// changes nothing.
		if (!sArticleOpen) {
			if (mIssueID != null) {
				pushFragment(ArticleHostFragment.newInstance(mIssueID, mSelectedPosition), ArticleHostFragment.TAG);
				sArticleOpen = true;
				mIssueID = null;
			}
		} else {
			// With an article already open, the selected page is loaded in place through the
			// static loadPage, and the pending id is cleared as above.
			ArticleHostFragment.loadPage(mSelectedPosition);
			mIssueID = null;
		}
	}

	@Override
	public void onDrawerStateChanged(int newState) {}
}
