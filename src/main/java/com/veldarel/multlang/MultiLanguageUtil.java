package com.veldarel.multlang;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.veldarel.qnex.app.XQApplication;

import java.util.Locale;

/**
 * 多语言: the saved language ("en", "zhCN", "zhTW": language then country) is applied to the
 * resources; without one the device's locale is used.
 */
public class MultiLanguageUtil {

    private static MultiLanguageUtil instance;

    public static MultiLanguageUtil getInstance() {
        if (instance == null) {
            instance = new MultiLanguageUtil();
        }
        return instance;
    }

    /**
     * Applies the saved language to the application's resources once the application has its
     * context; before that (attachBaseContext) it only prepares the instance.
     */
    public static void init() {
        MultiLanguageUtil util = getInstance();
        XQApplication app = XQApplication.getInstance();
        if (app != null && app.getBaseContext() != null) {
            Locale locale = getAppLocale(app);
            util.updateLanguage(app, locale.getLanguage(), locale.getCountry(), false);
        }
    }

    public static Locale getAppLocale(Context context) {
        String saved = context.getSharedPreferences(XQApplication.KEY_APP_DATA, Context.MODE_PRIVATE)
                .getString(XQApplication.LANGUAGE_TYPE, null);
        if (TextUtils.isEmpty(saved) || saved.length() < 2) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        return new Locale(saved.substring(0, 2), saved.substring(2));
    }

    /**
     * Sets the locale of the context's resources, and of the application's too when
     * updateApplication is set. Returns false, changing nothing, for an empty language.
     */
    public boolean updateLanguage(Context context, String language, String country, boolean updateApplication) {
        if (TextUtils.isEmpty(language)) {
            return false;
        }
        Locale locale = new Locale(language, country == null ? "" : country);
        Locale.setDefault(locale);
        apply(context.getResources(), locale);
        if (updateApplication) {
            apply(context.getApplicationContext().getResources(), locale);
        }
        return true;
    }

    private static void apply(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
