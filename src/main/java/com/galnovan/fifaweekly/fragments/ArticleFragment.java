/*
 * Shows one article's HTML body in a WebView and connects it to the app through a Jockey bridge,
 * where named page events open the gallery, open infoboxes, and deliver text-to-speech data. The
 * article arrives serialized in the arguments, is read back in onCreate, and its TTS data is
 * fetched from the page only once and then cached on the article. Scrolling to the bottom reveals
 * a bar with share, favourite and TTS buttons. Lifecycle callbacks pause, reload and finally
 * destroy the WebView. Flags shared across callbacks track whether the page has finished loading
 * and whether it is ready for messages.
 */
package com.galnovan.fifaweekly.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.galnovan.fifaweekly.Config;
import com.galnovan.fifaweekly.R;
import com.galnovan.fifaweekly.activities.HomeActivity;
import com.galnovan.fifaweekly.fragments.accessories.NamedFragment;
import com.galnovan.fifaweekly.helper.Helper;
import com.galnovan.fifaweekly.helper.StorageHelper;
import com.galnovan.fifaweekly.helper.UIHelper;
import com.galnovan.fifaweekly.models.Article;
import com.galnovan.fifaweekly.models.Favourite;
import com.galnovan.fifaweekly.models.Issue;
import com.galnovan.fifaweekly.models.TTS;
import com.galnovan.fifaweekly.utils.DataManager;
import com.galnovan.fifaweekly.utils.TTSService;
import com.galnovan.fifaweekly.widgets.ScrollableWebView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jockeyjs.Jockey;
import com.jockeyjs.JockeyHandler;
import com.jockeyjs.JockeyImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The scroll listener shows and hides the extra bar, onClick serves its three buttons, and web
 * clicks are accepted but ignored.
 */
public class ArticleFragment extends NamedFragment implements ScrollableWebView.OnScrollBottomReachedListener, View.OnClickListener, ScrollableWebView.OnWebClickListener {
    /**
     * Key under which newInstance stores the Article and onCreate reads it back.
     */
    private static final String ARG_ARTICLE = "paramArticle";

    /**
     * Length of the fade-in given to YoYo, in milliseconds.
     */
    private static final int FADE_DURATION = 500;

    private static final String JOCKEY_TAG = "Jockey";

    /**
     * Names of events the page raises, each bound to a handler in initJockey.
     */
    private static final String JOCKEY_PAGE_READY_LISTENER = "ready";
    private static final String JOCKEY_OPEN_GALLERY_LISTENER = "openGallery";
    private static final String JOCKEY_OPEN_INFOBOX_LISTENER = "openInfobox";
    private static final String JOCKEY_TTS_LISTENER = "tts";

    /**
     * Event sent to the page by loadTTS while the article has no TTS data yet.
     */
    private static final String JOCKEY_SEND_TTS = "getTts";
    /**
     * Payload key holding the infobox number, which the handler reads as a double.
     */
    private static final String JOCKEY_INFOBOX_KEY = "index";

    private Article article;

    private LinearLayout extraContainer;

    private ScrollableWebView webView;
    private ProgressBar loaderProgressBar;

    private ImageView shareImageView;
    private ImageView favouriteImageView;
    private ImageView ttsImageView;

    /**
     * Set by onPause when a load was cut off, so that onResume loads the page again.
     */
    private boolean isPausedWhileLoading = false;
    /**
     * Set by onPageFinished; it gates reloading in onResume and the fade in fadeInAnimation.
     */
    private boolean isPageLoaded = false;
    /**
     * Set by the page's ready event; loadTTS only sends its request once this is true.
     */
    private boolean isReady = false;
    /**
     * Marks a TTS request made before the page was ready; the ready handler carries it out.
     */
    private boolean shouldLoadTTS = false;

    /**
     * Kept in a field so initJockey can hand the same client to Jockey.
     */
    private WebViewClient webViewClient;

    private Jockey jockey;

    /**
     * Guards the bar so its visibility only changes when the state actually flips.
     */
    private boolean isExtraMenuOpened = false;

    /**
     * Handle of the last fade, used to avoid restarting one that is already under way.
     */
    private YoYo.YoYoString yoYoString;

    /**
     * Non-null while this fragment's TTS dialog is open; toggleTTSFragment uses it to decide
     * between opening and closing.
     */
    private TextToSpeechFragment textToSpeechFragment = null;

    public ArticleFragment() {
        // Required empty public constructor
    }

    /**
     * The article is stored with putSerializable, so it survives fragment recreation and is
     * restored in onCreate.
     */
    public static ArticleFragment newInstance(Article article) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ARTICLE, article);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the article stays null.
            this.article = (Article) getArguments().getSerializable(ARG_ARTICLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_article;
    }

    @Override
    public int getNameId() {
        return 0;
    }

    @Override
    public void inflateObjects(View v) {
        // These views must be bound before initObjects and initEventHandlers use them.
        extraContainer = (LinearLayout) v.findViewById(R.id.extraContainer);

        webView = (ScrollableWebView) v.findViewById(R.id.articleWebView);
        loaderProgressBar = (ProgressBar) v.findViewById(R.id.loader);

        favouriteImageView = (ImageView) v.findViewById(R.id.favouriteImage);
        shareImageView = (ImageView) v.findViewById(R.id.shareImage);
        ttsImageView = (ImageView) v.findViewById(R.id.ttsImage);
    }

    @Override
    public void initObjects(View v) {
        // Flags are reset on each new view, because the fragment can outlive its previous view,
        // which onDestroyView tears down.
        this.shouldLoadTTS = false;
        // initWebView must come first, since initJockey passes it the webViewClient built there.
        initWebView();
        initJockey();

        this.isPageLoaded = false;
        this.isPausedWhileLoading = false;
        this.isReady = false;

        // The star icon starts from the stored favourite state; onClick later flips both the state
        // and the icon.
        if (DataManager.INSTANCE.isArticleFavourite(article.getId())) {
            favouriteImageView.setImageDrawable(Helper.getDrawableResource(R.drawable.icon_favourited_star));
        } else {
            favouriteImageView.setImageDrawable(Helper.getDrawableResource(R.drawable.icon_unfavourited_star));
        }
    }

    @Override
    public void initEventHandlers(View v) {
        webView.setScrollBottomReachedListener(this);
        shareImageView.setOnClickListener(this);
        favouriteImageView.setOnClickListener(this);
        ttsImageView.setOnClickListener(this);

        webView.setOnWebClickListener(this);
        // Returning true consumes long presses, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // JavaScript is needed for the page to raise the Jockey events handled below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(false);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.setLongClickable(false);

        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The loader stays visible from the start of a load until onPageFinished hides it.
                loaderProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                loaderProgressBar.setVisibility(View.GONE);
                // Once this is true, later onResume calls skip reloading and fadeInAnimation may
                // run again.
                isPageLoaded = true;
            }
        };

        webView.setWebViewClient(webViewClient);
    }

    private void initJockey() {
        // The bridge is attached to this WebView, and the client is passed on so its loader and
        // isPageLoaded updates remain in use.
        jockey = JockeyImpl.getDefault();
        jockey.configure(webView);
        jockey.setWebViewClient(webViewClient);

        jockey.on(JOCKEY_PAGE_READY_LISTENER, new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                Log.d(JOCKEY_TAG, "Page loaded - " + article.getHeadline());
                // From now on requests can be sent to the page; a TTS request queued earlier by
                // loadTTS is sent now.
                isReady = true;
                if (shouldLoadTTS) {
                    loadTTS();
                }
            }
        });

        jockey.on(JOCKEY_TTS_LISTENER, new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                Log.d(JOCKEY_TAG, "TTS queried - " + article.getHeadline());

                // Each payload value is turned back into JSON and parsed as a list of TTS entries,
                // so only the last value is kept, and an empty payload leaves the list null.
                ArrayList<TTS> ttsList = null;
                for (Object ttsData : payload.values()) {
                    String source = new Gson().toJson(ttsData);
                    ttsList = new Gson().fromJson(source,
                            new TypeToken<List<TTS>>() {
                            }.getType());
                }

                // Cached on the article, so later loadTTS calls go straight to the parent without
                // asking the page again.
                article.setTtsData(ttsList);
                // The parent must be an ArticleHostFragment, which receives the parsed data.
                ArticleHostFragment parentFragment = (ArticleHostFragment) getParentFragment();
                parentFragment.loadTTsData(article);

                Log.d(JOCKEY_TAG, "TTS parsed");
            }
        });

        jockey.on(JOCKEY_OPEN_GALLERY_LISTENER, new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                Log.d(JOCKEY_TAG, "Gallery clicked");

                // Without a gallery on the article the click is ignored.
                if (article.getGallery() != null) {
                    GalleryFragment.newInstance(article).show((HomeActivity) getActivity());
                }
            }
        });

        jockey.on(JOCKEY_OPEN_INFOBOX_LISTENER, new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                Log.d(JOCKEY_TAG, "InfoBox clicked");

                String key;
                if (payload.containsKey(JOCKEY_INFOBOX_KEY)) {
                    // The number is read as a double and truncated, so a payload value of 3.0
                    // becomes the key "3"; a payload without the key does nothing.
                    key = Integer.toString((int) ((double) payload.get(JOCKEY_INFOBOX_KEY)));

                    ArticleHostFragment parentFragment = (ArticleHostFragment) getParentFragment();
                    parentFragment.openInfoBox(article, key);
                }
            }
        });
    }

    public void loadUrl() {
        // The resources folder in external storage serves as the base URL, so relative references
        // in the body HTML resolve against it.
        String dataPath = StorageHelper.getExternalStorageFile("resources").getPath();

        // Does nothing before the view is set up or after onDestroyView has nulled the WebView.
        if (article != null && webView != null) {
            webView.loadDataWithBaseURL("file:///" + dataPath, article.getBodyHtml(), "text/html", "utf-8", null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            // pauseTimers and resumeTimers act on all WebViews in the process, so they are paired
            // across onPause and onResume.
            webView.resumeTimers();
            webView.onResume();

            // The page is loaded on the first resume, and again after a pause that interrupted
            // loading; once loading has finished, later resumes leave it as it is.
            if (!isPageLoaded || isPausedWhileLoading) {
                loadUrl();
                isPausedWhileLoading = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (webView != null) {
            // Any load still running is stopped here, which is why the flag below tells onResume
            // to start it again.
            webView.stopLoading();
            webView.onPause();
            webView.pauseTimers();

            if (!isPageLoaded) {
                isPausedWhileLoading = true;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels a pending TTS request so the ready handler of a discarded page cannot carry it
        // out.
        this.shouldLoadTTS = false;

        // The WebView goes with the view, since a new view brings a new one. Teardown follows a
        // fixed order: stop, pause, release, destroy. The field is nulled so the null checks
        // elsewhere skip the destroyed view.
        if (webView != null) {
            webView.stopLoading();
            webView.onPause();
            webView.pauseTimers();
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onBottomReached() {
        // Reaching the bottom shows the extra bar, and onMoveAwayFromBottom hides it again.
        openContextMenu();
    }

    private void openContextMenu() {
        if (!isExtraMenuOpened) {
            isExtraMenuOpened = true;
            extraContainer.setVisibility(View.VISIBLE);
        }
    }

    private void closeContextMenu() {
        if (isExtraMenuOpened) {
            extraContainer.setVisibility(View.GONE);
            isExtraMenuOpened = false;
        }
    }

    @Override
    public void onMoveAwayFromBottom() {
        closeContextMenu();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favouriteImage:
                // The Favourite pairs the article id with the issue currently selected in the
                // parent; the stored state decides whether it is removed or added, and the icon is
                // switched to match.
                ArticleHostFragment hostFragment = (ArticleHostFragment) getParentFragment();
                Issue issue = hostFragment.getSelectedIssue();

                Favourite favourite = new Favourite(article.getId(), issue.getIssueID());

                if (DataManager.INSTANCE.isArticleFavourite(article.getId())) {
                    DataManager.INSTANCE.removeFavouriteArticle(favourite);
                    favouriteImageView.setImageDrawable(Helper.getDrawableResource(R.drawable.icon_unfavourited_star));
                } else {
                    DataManager.INSTANCE.addFavouriteArticle(favourite);
                    favouriteImageView.setImageDrawable(Helper.getDrawableResource(R.drawable.icon_favourited_star));
                }

                break;
            case R.id.ttsImage:
                toggleTTSFragment();

                break;
            case R.id.shareImage:
                // Shares the article's URL, inserted into the formatted body string.
                Helper.shareLink(getActivity(),
                        getString(R.string.article_recommend_subject),
                        String.format(getString(R.string.article_recommend_body_twitter), article.getShareURL()));

                break;
            default:
                break;
        }
    }

    public void toggleTTSFragment() {
        // The first tap opens the TTS dialog if at least one speech engine is installed, and
        // otherwise shows an alert offering to install one; the next tap closes the dialog.
        if (textToSpeechFragment == null) {
            List<TextToSpeech.EngineInfo> engineInfo = TTSService.getEngines(getActivity());

            if (engineInfo.size() >= 1) {
                textToSpeechFragment = TextToSpeechFragment.newInstance(article);
                ((ArticleHostFragment) getParentFragment()).setActualTextToSpeechFragment(textToSpeechFragment);
                // Once the dialog is shown, loadTTS provides its data, either at once from the
                // cache or after the page answers.
                textToSpeechFragment.show((HomeActivity) getActivity());

                loadTTS();
            } else {
                UIHelper.createAlert(getActivity(), R.string.tts_not_installed_title, R.string.tts_not_installed)
                        .setPositiveButton(R.string.tts_not_installed_install,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Helper.openGooglePlayApp(Config.TTS_APP_PLAY_ID);
                                        dialog.dismiss();
                                    }
                                })
                        .show();
            }

        } else {
            textToSpeechFragment.dismissDialog();
            // Cleared so that the next tap opens a new dialog.
            textToSpeechFragment = null;
        }
    }

    public void loadTTS() {
        // There are three cases: cached data goes straight to the parent, a ready page is asked
        // for the data, and otherwise the request waits for the ready event.
        if (article.getTtsData() == null) {
            if (isReady) {
                jockey.send(JOCKEY_SEND_TTS, webView);
            } else {
                shouldLoadTTS = true;
            }
        } else {
            shouldLoadTTS = false;
            ArticleHostFragment parentFragment = (ArticleHostFragment) getParentFragment();
            parentFragment.loadTTsData(article);
        }
    }

    /**
     * Web clicks are accepted and ignored.
     */
    @Override
    public void onClickHappened() {

    }

    public void fadeInAnimation() {
        if (webView != null) {
            // A fade starts only if none has run yet, or if the last one has finished and the page
            // is loaded; the very first call fades even before loading completes.
            if (yoYoString == null || (!yoYoString.isRunning() && !yoYoString.isStarted() && isPageLoaded)) {
                yoYoString = YoYo.with(Techniques.FadeIn).duration(FADE_DURATION).playOn(webView);
            }
        }
    }
}
