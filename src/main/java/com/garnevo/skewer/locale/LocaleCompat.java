package com.garnevo.skewer.locale;

import android.os.Build;

import java.util.Locale;

public final class LocaleCompat {

    private LocaleCompat() {
    }

    /**
     * The BCP 47 tag of the locale, e.g. "ja-JP"; before API 21 it is built from language and
     * country.
     */
    public static String toLanguageTag(Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return locale.toLanguageTag();
        }
        // Script and variant are dropped here; an empty country gives the language alone, e.g.
        // "ja".
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }
}
