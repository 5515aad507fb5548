/*
 * Shows an article's headline with play/pause, previous and next buttons in a dialog, and drives
 * the shared TTS service singleton. The article goes through the argument bundle to onCreate, and
 * the base class then calls inflateObjects, initObjects and initEventHandlers in that order.
 * initObjects registers this fragment as the service's listener and applies the article.
 * setNewData can run before the views exist, so the first/last flags are stored until initObjects
 * applies them. Taps call the service, and its pause and resume callbacks swap the play icon, so
 * the icon follows the service rather than the tap.
 */
package com.galnovan.fifaweekly.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovan.fifaweekly.R;
import com.galnovan.fifaweekly.fragments.accessories.DialogFragment;
import com.galnovan.fifaweekly.fragments.accessories.NamedFragment;
import com.galnovan.fifaweekly.helper.AdobeAnalyticsHelper;
import com.galnovan.fifaweekly.helper.Helper;
import com.galnovan.fifaweekly.models.Article;
import com.galnovan.fifaweekly.utils.TTSService;

public class TextToSpeechFragment extends NamedFragment implements View.OnClickListener, TTSService.OnTTSInteractionListener {
  /**
   * Bundle key under which newInstance stores the article and onCreate reads it back.
   */
  private static final String ARG_DATA = "paramData";

  private TextView titleTextView;

  private ImageView prevImage;
  private ImageView playImage;
  private ImageView nextImage;

  private Article article;

  private OnTTSArticleChangeListener onTTSArticleChangeListener;
  private OnTTSDismissedListener onTTSDismissedListener;

  /**
   * True while the next play tap should start speech and false while speaking, so the tap pauses.
   * Only handlePlayPause changes it after initObjects.
   */
  private boolean isPlayButton;
  /**
   * Set in initObjects and on each previous/next tap, so only the first resume after that reports
   * the TTS page.
   */
  private boolean isArticleChanged;
  /**
   * Hold the edge flags given before the buttons exist; initObjects passes them back into
   * setNewData.
   */
  private boolean isFirstArticle;
  private boolean isLastArticle;


  @Override
  public int getNameId() {
    return 0;
  }

  /**
   * The article travels as a Serializable argument, so a recreated fragment can still read it in
   * onCreate.
   */
  public static TextToSpeechFragment newInstance(final Article article) {
    TextToSpeechFragment fragment = new TextToSpeechFragment();
    Bundle args = new Bundle();
    args.putSerializable(ARG_DATA, article);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      article = (Article) getArguments().getSerializable(ARG_DATA);
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_tts;
  }

  @Override
  public void inflateObjects(final View v) {
    playImage = (ImageView) v.findViewById(R.id.tts_btn_play);
    prevImage = (ImageView) v.findViewById(R.id.tts_btn_prev);
    nextImage = (ImageView) v.findViewById(R.id.tts_btn_next);
    titleTextView = (TextView) v.findViewById(R.id.tts_title);
  }

  @Override
  public void initObjects(final View v) {
    isPlayButton = true;
    isArticleChanged = true;
    // The listener is registered before setNewData hands text to the service, so its callbacks
    // reach this fragment.
    TTSService.INSTANCE.initService(getActivity(), this);
    // Re-applies the article and any edge flags stored earlier, now that the buttons exist.
    setNewData(article, isFirstArticle, isLastArticle);
  }

  @Override
  public void initEventHandlers(final View v) {
    playImage.setOnClickListener(this);
    prevImage.setOnClickListener(this);
    nextImage.setOnClickListener(this);
  }

  @Override
  protected boolean shouldShowAsDialog() {
    return true;
  }

  @Override
  protected DialogFragment.Settings getDialogSettings() {
    // Keeps the base host layout and frame, allows a state-loss commit in show, and swaps the base
    // dismiss listener for this one.
    return super.getDialogSettings()
        .setAllowingStateLoss(true)
        .setOnDismissListener(new DialogFragment.IDialogDismissListener() {
          @Override
          public void onDismissed(final DialogInterface dialogInterface) {

          }

          @Override
          public void onBackPressedOnDialog() {
            // A back press stops and resets speech, reports the article page again and tells the
            // owner the player closed.
            TTSService.INSTANCE.resetTTS();
            AdobeAnalyticsHelper.reportPage(AdobeAnalyticsHelper.PAGE_ARTICLE);
            if (onTTSDismissedListener != null) {
              onTTSDismissedListener.onTTSDismissed();
            }
          }
        });
  }

  /**
   * The title is set only once the view exists. The service gets new text only when the article
   * has TTS data.
   */
  public void setNewData(final Article article, final boolean isFirstArticle, final boolean isLastArticle) {
    this.article = article;
    if (titleTextView != null) {
      titleTextView.setText(article.getHeadline());
    }
    if (article.getTtsData() != null) {
      TTSService.INSTANCE.setDataToRead(article.getTtsData());
    }

    // Both buttons null means inflateObjects has not run yet. For example, setNewData(a, true,
    // false) after it has run greys out prev at alpha 0.5 and enables next.
    if (prevImage == null && nextImage == null) {
      this.isFirstArticle = isFirstArticle;
      this.isLastArticle = isLastArticle;
    } else {
      if (isFirstArticle) {
        disableControl(prevImage);
      } else {
        enableControl(prevImage);
      }
      if (isLastArticle) {
        disableControl(nextImage);
      } else {
        enableControl(nextImage);
      }
    }
  }

  private void enableControl(ImageView view) {
    view.setEnabled(true);
    view.setAlpha(1.0f);
  }

  private void disableControl(ImageView view) {
    view.setEnabled(false);
    view.setAlpha(0.5f);
  }

  public void setOnTTSArticleChangeListener(final OnTTSArticleChangeListener onTTSArticleChangeListener) {
    this.onTTSArticleChangeListener = onTTSArticleChangeListener;
  }

  public void setOnTTSDismissedListener(final OnTTSDismissedListener onTTSDismissedListener) {
    this.onTTSDismissedListener = onTTSDismissedListener;
  }

  /**
   * play=true shows the active drawable and clears isPlayButton, so the next tap pauses.
   * play=false restores the idle icon and the next tap starts.
   */
  private void handlePlayPause(boolean play) {
    playImage.setImageDrawable(play ?
        Helper.getDrawableResource(R.drawable.bt_play_active) :
        Helper.getDrawableResource(R.drawable.bt_play));
    isPlayButton = !play;
  }

  @Override
  public void onClick(final View v) {
    switch (v.getId()) {
      case R.id.tts_btn_play:
        if (isPlayButton) {
          TTSService.INSTANCE.startTTS();
        } else {
          // Clearing the flag first lets the onTTSPaused callback swap the icon back to play.
          TTSService.INSTANCE.setTTSResetedWhilePlaying(false);
          TTSService.INSTANCE.pauseTTS();
        }
        break;
      case R.id.tts_btn_prev:
        // Speech is reset before the owner switches articles, and the flag makes the next resume
        // report the TTS page.
        TTSService.INSTANCE.resetTTS();
        isArticleChanged = true;
        if (onTTSArticleChangeListener != null) {
          onTTSArticleChangeListener.onPreviousArticleSelected();
        }
        break;
      case R.id.tts_btn_next:
        TTSService.INSTANCE.resetTTS();
        isArticleChanged = true;

        if (onTTSArticleChangeListener != null) {
          onTTSArticleChangeListener.onNextArticleSelected();
        }
        break;
    }
  }

  @Override
  public void onTTSInitialized(boolean success) {

  }

  @Override
  public void onTTSReseted() {

  }

  @Override
  public void onTTSPaused() {
    // When the service marks the pause as coming from a reset during playback, the icon is left
    // unchanged.
    if (!TTSService.INSTANCE.isTTSResetedWhilePlaying()) {
      handlePlayPause(false);
    }
  }

  @Override
  public void onTTSResumed() {
    handlePlayPause(true);
    // The page is reported on the first resume after an article change.
    if (isArticleChanged) {
      AdobeAnalyticsHelper.reportPage(AdobeAnalyticsHelper.PAGE_TTS);
      isArticleChanged = false;
    }
  }

  @Override
  public void onTTSFinished() {
    // nothing to do
  }

  /**
   * These setters only store the flag; the buttons change only when initObjects calls setNewData.
   */
  public void setFirstArticle(final boolean isFirstArticle) {
    this.isFirstArticle = isFirstArticle;
  }

  public void setLastArticle(final boolean isLastArticle) {
    this.isLastArticle = isLastArticle;
  }

  /**
   * Lets the owner pick the neighbouring article after a previous or next tap.
   */
  public interface OnTTSArticleChangeListener {
    void onNextArticleSelected();

    void onPreviousArticleSelected();
  }

  public interface OnTTSDismissedListener {
    void onTTSDismissed();
  }
}
