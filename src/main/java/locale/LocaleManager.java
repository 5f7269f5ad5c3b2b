package locale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import app.settings.VpnSettings;

import java.util.Locale;

/**
 * The app's language: its code is stored in VpnSettings (language_code) and applied to the
 * resources of a screen before that screen builds its views.
 */
public final class LocaleManager {

    private LocaleManager() {
    }

    public static String getLanguage(Context context) {
        return VpnSettings.getString(VpnSettings.SettingKey.language_code);
    }

    public static void setLanguage(Context context, String code) {
        VpnSettings.putString(VpnSettings.SettingKey.language_code, code);
    }

    /** Applies the language to the context's resources and to the app's, and makes it the default. */
    public static void setLocale(Context context, String code) {
        Locale locale = new Locale(code);
        // Changes the default locale for the whole process, which affects formatting as well as
        // resources.
        Locale.setDefault(locale);
        update(context.getResources(), locale);
        // The application's resources are updated too, so text loaded through the app context
        // matches the screen.
        update(context.getApplicationContext().getResources(), locale);
    }

    private static void update(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        // Updates these Resources in place. Views that are already built keep their old text, so
        // call this before views are built.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** The language that the context's resources use now. */
    public static String getAppliedLanguage(Context context) {
        // Can differ from the stored code until setLocale has run.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /** Starts the app again from its launcher screen, in the stored language. */
    public static void restart(Activity activity) {
        // The locale is applied in this process first, so the restarted task starts in it.
        setLocale(activity, getLanguage(activity));
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // CLEAR_TASK finishes the current screens, so none stays open in the old language.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
