/*
 * Robolectric tests of the settings screen, opened by tapping the logo over the issue list. They
 * cover the contact, rate and share intents, which are not started while the activity is paused.
 * They also cover the language dialog, which keeps everything on cancel and, on confirmation,
 * stores the language, clears favourites and recreates the activity. Helpers here read the
 * activity field, so it must be reassigned after a recreation.
 */
package com.galnovan.fifaweekly.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galnovan.fifaweekly.AppTestBase;
import com.galnovan.fifaweekly.Config;
import com.galnovan.fifaweekly.R;
import com.galnovan.fifaweekly.activities.HomeActivity;
import com.galnovan.fifaweekly.helper.Helper;
import com.galnovan.fifaweekly.models.Favourite;
import com.galnovan.fifaweekly.utils.DataManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    private TextView openSettings() throws Exception {
        tapLogo();
        waitFor(() -> activity.findViewById(R.id.settings_language_text_view) != null);
        return (TextView) activity.findViewById(R.id.settings_language_text_view);
    }

    /**
     * peekNextStartedActivity waits without consuming the intent, and getNextStartedActivity then
     * removes it. Each call therefore sees only intents started after the previous one.
     */
    private Intent started() throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void logoOpensSettingsOverABlurAndBackClosesThem() throws Exception {
        startHome();
        waitForIssues(3);
        TextView language = openSettings();

        assertEquals("Language: English", language.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.logoContainer).getVisibility());
        // The settings panel is the language row's parent. Its background turns into a bitmap some
        // time after it opens, so the test polls for it.
        View settings = (View) language.getParent();
        waitFor(() -> settings.getBackground() instanceof BitmapDrawable);

        activity.onBackPressed();
        waitForIssues(3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logoContainer).getVisibility());
    }

    @Test
    public void contactRateAndShareStartTheirIntentsUnlessPaused() throws Exception {
        startHome();
        openSettings();

        activity.findViewById(R.id.settings_contact_text_view).performClick();
        Intent mail = started();
        assertEquals(Uri.parse("mailto:feedback@mail.example"), mail.getData());
        assertEquals("Feedback on the app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body is three blank lines followed by the version code, CPU architecture from
        // Helper, version name and language code.
        assertEquals("\n\n\nVersion code: 1\nArchitecture: " + Helper.getAndroidArchitecture() + "\nVersion: 1.0\nLanguage: en",
                mail.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.settings_button_rate).performClick();
        assertEquals(Uri.parse(Config.GOOGLE_PLAY_URL), started().getData());

        activity.findViewById(R.id.settings_button_share).performClick();
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("A weekly magazine app", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Read the weekly magazine on your phone: http://link.example/app", share.getStringExtra(Intent.EXTRA_TEXT));

        // With the activity paused, none of the three buttons may start an intent, so the queue
        // stays empty.
        controller.pause();
        for (int id : new int[]{R.id.settings_contact_text_view, R.id.settings_button_rate, R.id.settings_button_share}) {
            activity.findViewById(id).performClick();
        }
        waitFor(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Opens the language dialog, whose adapter items are MenuItems. The current language is left
     * out, and the others appear in this order. The helper picks the first one and waits for the
     * follow-up dialog that replaces the menu.
     */
    private void chooseGerman() throws Exception {
        activity.findViewById(R.id.settings_language_text_view).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        List<String> languages = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            languages.add(((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString());
        }
        assertEquals(Arrays.asList("Deutsch", "Français", "Español"), languages);
        shadowOf(menu).clickOnItem(0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != menu);
    }

    @Test
    public void languageChangeRecreatesTheAppInGerman() throws Exception {
        startWithArticles();
        // A favourite is added first so that the empty list after the switch shows the language
        // change cleared it.
        DataManager.INSTANCE.addFavouriteArticle(new Favourite("en-51-1", "en-2026-51"));
        openSettings();

        chooseGerman();
        // Cancelling keeps the same activity and leaves no stored language.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertSame(activity, controller.get());
        assertEquals("", Helper.getSharedPreferences("settings").getString("storedLanguageKey", ""));

        chooseGerman();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeActivity old = activity;
        // Confirming replaces the activity. The field is reassigned because openSettings and the
        // other helpers look views up through it.
        waitFor(() -> controller.get() != old);
        activity = controller.get();
        waitForIssues(1);
        assertTrue(DataManager.INSTANCE.getFavouriteArticlesList().isEmpty());
        assertEquals("de", Helper.getSharedPreferences("settings").getString("storedLanguageKey", ""));
        // German content holds one issue, whose headline is shown upper-cased with its
        // sub-headline, followed by the footer entry.
        assertEquals(Arrays.asList("DERBY ZUR WINTERPAUSE | Die Tabelle zur Halbzeit", "footer"), shownIssues());

        assertEquals("Language: Deutsch", openSettings().getText().toString());
    }
}
