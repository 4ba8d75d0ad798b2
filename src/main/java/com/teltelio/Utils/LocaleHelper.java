package com.teltelio.Utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the language saved by SettingsActivity under AppConfig.LANGUAGE ("es" until one is
 * saved). Screens wrap their base context with onAttach in attachBaseContext.
 */
public class LocaleHelper {

    public static Context onAttach(Context context) {
        Locale locale = new Locale(getLanguage(context));
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    public static String getLanguage(Context context) {
        return new DataProcessor(context).getString(AppConfig.LANGUAGE, "es");
    }
}
