/*
 * Turns the logged-in locale tag into a Locale and returns a context whose resources use it. With
 * a null base or an empty tag, the base comes back unchanged.
 */
package sh.lilith.lilithpsp;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Gives the page the language it was logged in with ("en", "zh_CN", "pt-BR", ...).
 */
public final class LocaleContextWrapper {

    private LocaleContextWrapper() {
    }

    public static Context wrap(Context base) {
        String tag = PspConfig.getInstance().locale;
        if (base == null || TextUtils.isEmpty(tag)) {
            return base;
        }
        // Splits on "_" or "-": "zh_CN" gives zh/CN, "pt-BR" gives pt/BR, "en" gives en. Any parts
        // after the second are dropped.
        String[] parts = tag.split("[_-]");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        // The configuration is copied, so the base context's own configuration stays unchanged.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }
}
