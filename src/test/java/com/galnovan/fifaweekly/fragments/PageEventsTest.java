/*
 * Drives the events that an article page sends to the app over the Jockey bridge, and the dialogs
 * they open. These are the gallery with its caption toggle and moving indicator, info boxes, and
 * the text-to-speech dialog with and without an engine. pageSends hands the bridge URL straight to
 * the WebView's client, so no script runs. shownDialog and dialogView find the support dialog
 * fragment and wait for its view. Each test first loads the articles of all issues and opens the
 * first issue's pager.
 */
package com.galnovan.fifaweekly.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovan.fifaweekly.AppTestBase;
import com.galnovan.fifaweekly.R;
import com.galnovan.fifaweekly.models.Gallery;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PageEventsTest extends AppTestBase {

    /** Plays the page's part: the URL that the page loads to send an event over the bridge. */
    private void pageSends(int position, String type, String json) throws Exception {
        WebView webView = (WebView) page(position).findViewById(R.id.articleWebView);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "jockey://" + type + "?" + Uri.encode(json));
        // Lets the main looper handle whatever the event posted.
        waitFor(() -> true);
    }

    private android.support.v4.app.DialogFragment shownDialog() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first support DialogFragment that is added, or null when none is.
            if (fragment instanceof android.support.v4.app.DialogFragment && fragment.isAdded()) {
                return (android.support.v4.app.DialogFragment) fragment;
            }
        }
        return null;
    }

    private View dialogView(int id) throws Exception {
        // Waits until the dialog is there, has its view, and that view holds the id.
        waitFor(() -> shownDialog() != null && shownDialog().getView() != null && shownDialog().getView().findViewById(id) != null);
        return shownDialog().getView().findViewById(id);
    }

    @Test
    public void galleryPagesThroughTheSavedImages() throws Exception {
        startWithArticles();
        File saved = new File(activity.getExternalFilesDir(null), "resources/image/2026-51/derby-2.png");
        // The gallery is opened only once the second image of the first issue is saved, so both
        // images can be shown.
        waitFor(saved::exists);
        openIssueRow(0);

        // The same event from the second page opens no dialog.
        pageSends(1, "openGallery", "{}");
        assertNull(shownDialog());

        pageSends(0, "openGallery", "{}");
        ViewPager gallery = (ViewPager) dialogView(R.id.gallery_viewpager);
        assertEquals(2, gallery.getAdapter().getCount());
        View indicator = dialogView(R.id.imageIndicator);
        // The indicator's width of 180 is also the x it must reach on the second image, so it
        // moves one width per image.
        assertEquals(180, indicator.getLayoutParams().width);

        View image = gallery.getChildAt(0);
        assertEquals("The north stand before kick-off", ((TextView) image.findViewById(R.id.galleryTextView)).getText());
        waitFor(() -> ((ImageView) image.findViewById(R.id.gallery_imageview)).getDrawable() != null);
        // Tapping the caption hides the text container, and tapping the image shows it again.
        image.findViewById(R.id.galleryTextView).performClick();
        assertEquals(View.GONE, image.findViewById(R.id.galleryTextContainer).getVisibility());
        image.findViewById(R.id.gallery_imageview).performClick();
        assertEquals(View.VISIBLE, image.findViewById(R.id.galleryTextContainer).getVisibility());

        gallery.setCurrentItem(1);
        waitFor(() -> indicator.getX() == 180f);
    }

    @Test
    public void anImageThatIsNotThereLeavesTheOthersOnTheirPages() throws Exception {
        startWithArticles();
        waitFor(new File(activity.getExternalFilesDir(null), "resources/image/2026-51/derby-2.png")::exists);
        openIssueRow(0);
        // An entry whose image was never saved goes in front, which makes three images.
        host().getSelectedIssue().getArticles().get(0).getGallery()
                .add(0, new Gson().fromJson("{\"id\": \"img-unknown\", \"caption\": \"Lost\"}", Gallery.class));

        pageSends(0, "openGallery", "{}");
        ViewPager gallery = (ViewPager) dialogView(R.id.gallery_viewpager);
        // The third page holds the image that was second before the insert; its drawable must load
        // while the lost image stays empty.
        gallery.setCurrentItem(2);
        waitFor(() -> gallery.getChildCount() == 3 && galleryImage(gallery, "Fans on the way home").getDrawable() != null);
        assertNull(galleryImage(gallery, "Lost").getDrawable());
    }

    private ImageView galleryImage(ViewPager gallery, String caption) {
        for (int i = 0; i < gallery.getChildCount(); i++) {
            View page = gallery.getChildAt(i);
            if (((TextView) page.findViewById(R.id.galleryTextView)).getText().equals(caption)) {
                return (ImageView) page.findViewById(R.id.gallery_imageview);
            }
        }
        return null;
    }

    @Test
    public void aDialogThatTheSystemRecreatesCloses() throws Exception {
        startWithArticles();
        openIssueRow(0);
        pageSends(0, "openGallery", "{}");
        dialogView(R.id.gallery_viewpager);

        // Recreating the activity must leave no gallery dialog behind.
        controller.recreate();
        activity = controller.get();
        waitFor(() -> shownDialog() == null);
    }

    @Test
    public void infoBoxShowsItsHtmlInAClosableDialog() throws Exception {
        startWithArticles();
        openIssueRow(0);

        // An event without index opens no dialog; with index 1, the article's info box under key
        // "1" is shown.
        pageSends(0, "openInfobox", "{\"other\": 1}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        pageSends(0, "openInfobox", "{\"index\": 1}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        WebView box = (WebView) shadowOf(dialog).getView();
        assertEquals(host().getSelectedIssue().getArticles().get(0).getInfoboxes().get("1").getHtml(),
                shadowOf(box).getLastLoadDataWithBaseURL().data);
        // The negative button closes the info box dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void withoutASpeechEngineTheStorePageIsOffered() throws Exception {
        startWithArticles();
        openIssueRow(0);
        // With no speech engine to resolve, the TTS icon opens an alert whose positive button
        // starts a store page from the application context, the path Helper.openGooglePlayApp
        // takes.
        scrollToBottom().findViewById(R.id.ttsImage).performClick();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No speech engine", shadowOf(alert).getTitle());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts"), store.getData());
    }

    @Test
    public void textToSpeechReadsTheArticlesAndMovesBetweenThem() throws Exception {
        // Registers an engine that resolves the TTS service intent and makes UK English available,
        // so the app finds a speech engine.
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "org.example.tts";
        engine.serviceInfo.name = "org.example.tts.Engine";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        startWithArticles();
        openIssueRow(0);

        scrollToBottom().findViewById(R.id.ttsImage).performClick();
        TextView title = (TextView) dialogView(R.id.tts_title);
        assertEquals("The derby in numbers", title.getText());
        WebView firstPage = (WebView) page(0).findViewById(R.id.articleWebView);
        // The page is asked for its speech blocks only after it sends ready, through a javascript:
        // URL that triggers getTts.
        assertNull(shadowOf(firstPage).getLastLoadedUrl());
        pageSends(0, "ready", "{}");
        assertTrue(shadowOf(firstPage).getLastLoadedUrl().startsWith("javascript:Jockey.trigger(\"getTts\""));
        // The page answers with one block, which the dialog speaks as two sentences.
        pageSends(0, "tts", "{\"blocks\": [{\"blockText\": \"Two sides met. One won!\", \"speechSpeed\": 1, \"preDelay\": 0, \"postDelay\": 1}]}");

        ImageView play = (ImageView) dialogView(R.id.tts_btn_play);
        // the device's engine reports that it is ready
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The engine reports success; on the first article, previous is disabled and next is
        // enabled.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertFalse(dialogView(R.id.tts_btn_prev).isEnabled());
        assertTrue(dialogView(R.id.tts_btn_next).isEnabled());
        play.performClick();
        assertEquals(Arrays.asList("Two sides met.", "One won!"), speech.getSpokenTextList());
        // Play switches to the active icon while speaking; a second tap stops speech and brings
        // back the plain icon.
        assertEquals(R.drawable.bt_play_active, drawableOf(play));
        play.performClick();
        assertTrue(speech.isStopped());
        assertEquals(R.drawable.bt_play, drawableOf(play));

        // Next moves the pager to the second article, whose page must send ready and its blocks
        // again; as the last article, it disables next.
        dialogView(R.id.tts_btn_next).performClick();
        waitFor(() -> pager().getCurrentItem() == 1);
        pageSends(1, "ready", "{}");
        pageSends(1, "tts", "{\"blocks\": [{\"blockText\": \"A late save.\", \"speechSpeed\": 1, \"preDelay\": 0, \"postDelay\": 0}]}");
        assertEquals("Keeper of the week", title.getText());
        assertTrue(dialogView(R.id.tts_btn_prev).isEnabled());
        assertFalse(dialogView(R.id.tts_btn_next).isEnabled());

        dialogView(R.id.tts_btn_prev).performClick();
        // Previous returns the pager to the first article and the dialog to its title.
        waitFor(() -> pager().getCurrentItem() == 0 && title.getText().equals("The derby in numbers"));

        Dialog dialog = shownDialog().getDialog();
        // Back dismisses the dialog, and the host lets the first page drop it, so a new tap on the
        // TTS icon opens a fresh dialog for the first article.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(() -> shownDialog() == null);
        scrollToBottom().findViewById(R.id.ttsImage).performClick();
        assertEquals("The derby in numbers", ((TextView) dialogView(R.id.tts_title)).getText());
    }
}
