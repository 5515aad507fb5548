/*
 * Chooses the app language from the stored setting or the device locale, and applies it both to
 * the app's resource configuration and to the JVM default locale. getLocale reads the configured
 * locale back and replaces unsupported languages with English. getLocaleCode turns that locale
 * into the code used for index and issue requests.
 */
package com.galnovan.fifaweekly.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.galnovan.fifaweekly.App;
import com.galnovan.fifaweekly.Constants;
import com.galnovan.fifaweekly.helper.Helper;

import java.util.Locale;

public class LanguageUtil
{
    public static void initLanguageFromSharedPrefOrLocale()
    {
        String language = App.getAppContext().getSharedPreferences(Constants.SHAREDPREF_SETTINGS_KEY, Context.MODE_PRIVATE)
                             .getString(Constants.SHAREDPREF_LANGUAGE_KEY, "");
        // An empty stored value means no choice was saved, so the device language is used.
        if (language.equals(""))
        {
            language = App.getAppContext().getResources().getConfiguration().locale.getLanguage();
        }
        // "spa" and "es" both select Spanish with country "ESP". Any other language, including
        // "en", falls back to UK English.
        switch (language)
        {
            case "fr":
                setLanguage(Locale.FRANCE);
                break;
            case "de":
                setLanguage(Locale.GERMANY);
                break;
            case "spa":
            case "es":
                setLanguage(new Locale("es", "ESP"));
                break;
            default:
                setLanguage(Locale.UK);
                break;
        }
    }

    public static void setLanguage(Locale selectedLocale)
    {
        Configuration config = App.getAppContext().getResources().getConfiguration();
        config.locale = selectedLocale;
        // Also sets the default locale, so locale-dependent formatting follows the app language.
        Locale.setDefault(selectedLocale);

        // Pushes the changed configuration so that later resource lookups use the new locale.
        App.getAppContext().getResources().updateConfiguration(config,
                App.getAppContext().getResources().getDisplayMetrics());
    }

    public static Locale getLocale()
    {
        Locale resLocale = Helper.getResources().getConfiguration().locale;

        // Languages not listed are replaced with English, so "it" yields Locale.ENGLISH; listed
        // languages keep their country.
        switch (resLocale.getLanguage())
        {
            case "en":
            case "us":
            case "fr":
            case "de":
            case "spa":
            case "es":
                break;
            //fallback
            default:
                resLocale = Locale.ENGLISH;
                break;
        }

        return resLocale;
    }

    /** @return Language code needed for requesting the right index/issue; "spa" is mapped to "es". */
    public static String getLocaleCode()
    {
        String language = getLocale().getLanguage();
        if (language.equals("spa"))
        {
            language = "es";
        }
        return language;
    }

    /**
     * Unlike the other methods, this one is not static and returns the raw stored setting, which
     * is empty when none was saved.
     */
    public String getLanguage()
    {
        return Helper.getSharedPreferences(Constants.SHAREDPREF_SETTINGS_KEY)
                     .getString(Constants.SHAREDPREF_LANGUAGE_KEY, "");
    }

}
