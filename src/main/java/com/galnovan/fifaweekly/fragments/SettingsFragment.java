/*
 * Settings screen with contact, language, rate, share and favourites actions over a blurred copy
 * of a snapshot. The snapshot must be set through setBackgroundForBlur before initObjects, whose
 * posted task blurs it once layout has run. Tapping the language entry opens a context menu that
 * hides the current language. A differing choice asks for confirmation, then changeLanguage stores
 * the code, drops favourites and cached issues, flags a full issue reload and recreates the
 * activity. Contact, rate and share run only while the host activity is not paused.
 */
package com.galnovan.fifaweekly.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galnovan.fifaweekly.App;
import com.galnovan.fifaweekly.Constants;
import com.galnovan.fifaweekly.R;
import com.galnovan.fifaweekly.activities.HomeActivity;
import com.galnovan.fifaweekly.fragments.accessories.NamedFragment;
import com.galnovan.fifaweekly.helper.AdobeAnalyticsHelper;
import com.galnovan.fifaweekly.helper.BlurHelper;
import com.galnovan.fifaweekly.helper.Helper;
import com.galnovan.fifaweekly.helper.UIHelper;
import com.galnovan.fifaweekly.network.ApiHelper;
import com.galnovan.fifaweekly.utils.DataManager;
import com.galnovan.fifaweekly.utils.LanguageUtil;
import com.galnovan.fifaweekly.utils.TTSService;

import java.util.Locale;

public class SettingsFragment extends NamedFragment implements View.OnClickListener {

    public static final String TAG = SettingsFragment.class.getCanonicalName();

    /**
     * One instance made when the class loads; its fields, the snapshot included, persist between
     * uses of that instance.
     */
    public static SettingsFragment instance = new SettingsFragment();

    private TextView contactTextView;
    private TextView languageTextView;
    private TextView rateTextView;
    private TextView shareTextView;
    private TextView favouritesTextView;

    /**
     * Set through setBackgroundForBlur; while null the background stays unblurred.
     */
    private Bitmap snapshotForBlur = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public int getNameId() {
        return 0;
    }

    @Override
    public void inflateObjects(View v) {
        contactTextView = (TextView) v.findViewById(R.id.settings_contact_text_view);
        languageTextView = (TextView) v.findViewById(R.id.settings_language_text_view);
        rateTextView = (TextView) v.findViewById(R.id.settings_button_rate);
        shareTextView = (TextView) v.findViewById(R.id.settings_button_share);
        favouritesTextView = (TextView) v.findViewById(R.id.settings_button_favourites);
    }

    @Override
    public void initObjects(View v) {
        AdobeAnalyticsHelper.reportPage(AdobeAnalyticsHelper.PAGE_SETTINGS);

        createBlurredBackground();
        // Inserts the localized language name into the settings_language format string.
        languageTextView.setText(String.format(Helper.getStringResources(R.string.settings_language), getLanguageString()));

        ((HomeActivity) getActivity()).setLogoInvisible();
    }

    @Override
    public void initEventHandlers(View v) {
        contactTextView.setOnClickListener(this);
        languageTextView.setOnClickListener(this);
        rateTextView.setOnClickListener(this);
        shareTextView.setOnClickListener(this);
        favouritesTextView.setOnClickListener(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Hides the entry for the current language: "de" hides German, "fr" French, "spa" or "es"
        // Spanish, and any other language hides English. Example: an Italian locale hides English
        // even though English is not active.
        getActivity().getMenuInflater().inflate(R.menu.language_change_menu, menu);

        switch (Helper.getResources().getConfiguration().locale.getLanguage()) {
            case "de":
                menu.findItem(R.id.settings_de).setVisible(false);
                break;
            case "fr":
                menu.findItem(R.id.settings_fr).setVisible(false);
                break;
            case "spa":
            case "es":
                menu.findItem(R.id.settings_es).setVisible(false);
                break;
            default:
                menu.findItem(R.id.settings_en).setVisible(false);
                break;
        }


        menu.setHeaderTitle(R.string.supported_language_title);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Locale selectedLocale;
        // Spanish is built as Locale("spa", "ESP"), so its language code is "spa", the code the
        // context menu's "spa" case matches.
        switch (item.getItemId()) {
            case R.id.settings_en:
                selectedLocale = Locale.ENGLISH;
                break;
            case R.id.settings_de:
                selectedLocale = Locale.GERMANY;
                break;
            case R.id.settings_fr:
                selectedLocale = Locale.FRENCH;
                break;
            case R.id.settings_es:
                selectedLocale = new Locale("spa", "ESP");
                break;
            default:
                // Ids not from the language menu go to the default handling.
                return super.onContextItemSelected(item);
        }
        final Locale newLocale = selectedLocale;

        // Compares language codes only; picking the current language does nothing but still counts
        // as handled.
        if (! newLocale.getLanguage().equals(Helper.getResources().getConfiguration().locale.getLanguage())) {
            AlertDialog.Builder confirmDialog = UIHelper.createAlert(getActivity(), R.string.settings_language_change_verification_title, R.string.settings_language_change_verification_message);

            confirmDialog.setPositiveButton(R.string.settings_language_accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    changeLanguage(newLocale);
                }
            });

            confirmDialog.setNegativeButton(R.string.settings_language_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissDialog();
                }
            });

            confirmDialog.show();
        }

        // All four language items count as handled, whether or not a dialog was shown.
        return true;
    }

    /**
     * Order matters: favourites are cleared before savePersistentData, so the saved state has
     * none. The cleared map plus LOAD_ISSUES_FIRST make IssuesFragment reload issues even when
     * counts match. The back stack is cleared before recreate.
     */
    private void changeLanguage(Locale newLocale) {

        SharedPreferences sharedPrefs = Helper.getSharedPreferences(Constants.SHAREDPREF_SETTINGS_KEY);
        // apply writes in the background; the new code is already in memory for the recreated
        // activity.
        sharedPrefs.edit().putString(Constants.SHAREDPREF_LANGUAGE_KEY, newLocale.getLanguage()).apply();

        DataManager.INSTANCE.clearFavouriteArticles();
        DataManager.INSTANCE.savePersistentData();
        DataManager.INSTANCE.getIssueHashMap().clear();
        App.LOAD_ISSUES_FIRST = true;
        ApiHelper.INSTANCE.cancelAllPendingRequests();
        HomeActivity activity = (HomeActivity) getActivity();

        activity.setLanguage(newLocale);
        TTSService.INSTANCE.destroyTTS();
        activity.clearBackStack();
        activity.recreate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_contact_text_view:
                // Contact, rate and share are skipped while the host activity is paused.
                if (! ((HomeActivity) getActivity()).isActivityPaused())
                    Helper.sendMail("feedback@mail.example", getResources().getString(R.string.settings_send_mail_default_subject),
                            String.format(getResources().getString(R.string.settings_send_mail_default_text),
                                    Integer.toString(Helper.getVersionCode()), Helper.getAndroidArchitecture(), Helper.getVersionName(), LanguageUtil.getLocaleCode()),
                            getActivity());
                break;

            case R.id.settings_language_text_view:
                // The menu is tied to this view only for this one open; onCreateContextMenu runs
                // from openContextMenu, and unregistering stops a long press from reopening it.
                registerForContextMenu(v);
                getActivity().openContextMenu(v);
                unregisterForContextMenu(v);
                break;

            case R.id.settings_button_rate:
                if (! ((HomeActivity) getActivity()).isActivityPaused())
                    Helper.rateApp(getActivity());
                break;

            case R.id.settings_button_share:
                if (! ((HomeActivity) getActivity()).isActivityPaused()) {
                    Helper.shareLink(getActivity(),
                            Helper.getStringResources(R.string.settings_share_app_subject),
                            String.format(Helper.getStringResources(R.string.settings_share_app_body_twitter),
                                    "http://link.example/app"));
                }
                break;

            case R.id.settings_button_favourites:
                ((HomeActivity) getActivity()).pushFragment(new FavouritesFragment(), FavouritesFragment.TAG);
                break;

            case R.id.logo:
                dismissDialog();
                break;

            default: break;
        }
    }

    /**
     * Must be called before initObjects runs its posted blur, or no blurred background is drawn.
     */
    public void setBackgroundForBlur(Bitmap snapshot) {
        this.snapshotForBlur = snapshot;
    }

    private void createBlurredBackground()
    {
        // Posted so the blur runs after layout, once the content view has a size. The fragment may
        // be detached by the time it runs, which is why it checks getActivity and getView.
        rateTextView.post(new Runnable() {
            @Override
            public void run() {
                if (snapshotForBlur != null && getActivity() != null) {
                    // Blurs the snapshot against the activity's content view with the fixed
                    // parameters given.
                    Bitmap blurredBitmap = BlurHelper.applyBlur(snapshotForBlur, getActivity().getWindow().getDecorView().findViewById(android.R.id.content), 15f, 6f);

                    // The fragment's view may be gone by then, in which case the result is
                    // dropped.
                    if (blurredBitmap != null && SettingsFragment.this.getView() != null) {
                        SettingsFragment.this.getView().setBackground(new BitmapDrawable(getResources(), blurredBitmap));
                    }
                }
            }
        });
    }

    private String getLanguageString() {
        // Returns the localized name of the active language.
        return Helper.getStringResources(R.string.language_name);
    }
}
