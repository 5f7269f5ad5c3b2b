/*
 * Shows a language picker with ten rows, each tied to a two-letter code. Each row's radio button
 * is checked when its code equals the one LocaleManager reports. Tapping a row stores that code,
 * sets force_change_language in VpnSettings, asks LocaleManager to restart and closes this screen.
 * All rows are wired the same way inside onCreate, reusing two local variables, and nothing is
 * kept in fields. The current language is read while the screen is being created, so the checks
 * reflect the value at that moment only.
 */
package app;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.VpnSettings;
import locale.LocaleManager;
import util.ToastUtil;

public class Language extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        TextView txtTitle = findViewById(R.id.txt_title);
        ToastUtil.applyFont(this, txtTitle);

        Window window = this.getWindow();
        // The window must draw the system bar backgrounds itself for the navigation bar colour set
        // on the next line to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.parseColor("#fafafa"));

        // The back arrow closes the picker without touching the stored language.
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The click listener goes on the surrounding layout, not the radio button, so tapping
        // anywhere in the row selects the language. The button only displays the current state.
        RelativeLayout mainLanguageLayout = findViewById(R.id.layout_language_english);
        RadioButton languageButton = findViewById(R.id.checkbox_selected_language_english);
        // equals is called on the returned value, so getLanguage must not return null here or
        // onCreate throws.
        languageButton.setChecked(LocaleManager.getLanguage(this).equals("en"));
        mainLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new code is stored before restart is called, so it is already in place when
                // the restart runs. The same four steps repeat in every listener below, so any
                // change to this sequence has to be made in each of them.
                LocaleManager.setLanguage(Language.this, "en");
                VpnSettings.putBoolean(VpnSettings.SettingKey.force_change_language, true);
                LocaleManager.restart(Language.this);
                // Closes the picker once the new code is stored and the restart has been
                // requested.
                finish();
            }
        });

        // The same two variables are reassigned for each row. Each lookup must find a view in
        // activity_language, otherwise the setChecked or setOnClickListener call that follows
        // throws.
        mainLanguageLayout = findViewById(R.id.layout_language_persian);
        languageButton = findViewById(R.id.checkbox_selected_language_persian);
        // The code literal appears twice per row, once in the check and once in the listener, and
        // both must match for the row to show as selected after choosing it.
        languageButton.setChecked(LocaleManager.getLanguage(this).equals("fa"));
        mainLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocaleManager.setLanguage(Language.this, "fa");
                VpnSettings.putBoolean(VpnSettings.SettingKey.force_change_language, true);
                LocaleManager.restart(Language.this);
                finish();
            }
        });

        mainLanguageLayout = findViewById(R.id.layout_language_arabic);
        languageButton = findViewById(R.id.checkbox_selected_language_arabic);
        // Same pattern as above, with the code "ar".
        languageButton.setChecked(LocaleManager.getLanguage(this).equals("ar"));
        mainLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocaleManager.setLanguage(Language.this, "ar");
                VpnSettings.putBoolean(VpnSettings.SettingKey.force_change_language, true);
                LocaleManager.restart(Language.this);
                finish();
            }
        });


        mainLanguageLayout = findViewById(R.id.layout_language_russian);
        languageButton = findViewById(R.id.checkbox_selected_language_russian);
        // Same pattern, with the code "ru".
        languageButton.setChecked(LocaleManager.getLanguage(this).equals("ru"));
        mainLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocaleManager.setLanguage(Language.this, "ru");
                VpnSettings.putBoolean(VpnSettings.SettingKey.force_change_language, true);
                LocaleManager.restart(Language.this);
                finish();
            }
        });

        mainLanguageLayout = findViewById(R.id.layout_language_turkish);
        languageButton = findViewById(R.id.checkbox_selected_language_turkish);
        // Same pattern, with the code "tr".
        languageButton.setChecked(LocaleManager.getLanguage(this).equals("tr"));
        mainLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocaleManager.setLanguage(Language.this, "tr");
                VpnSettings.putBoolean(VpnSettings.SettingKey.force_change_language, true);
                LocaleManager.restart(Language.this);
                finish();
            }
        });
        mainLanguageLayout = findViewById(R.id.layout_language_czech);
        languageButton = findViewById(R.id.checkbox_selected_language_czech);
        // This row stores and compares the code "cr". Whatever LocaleManager does with a code,
        // this literal is what it receives and what the check expects back.
        languageButton.setChecked(LocaleManager.getLanguage(this).equals("cr"));
        mainLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocaleManager.setLanguage(Language.this, "cr");
                VpnSettings.putBoolean(VpnSettings.SettingKey.force_change_language, true);
                LocaleManager.restart(Language.this);
                finish();
            }
        });
        mainLanguageLayout = findViewById(R.id.layout_language_chinese);
        languageButton = findViewById(R.id.checkbox_selected_language_chinese);
        // Same pattern, with the code "zh".
        languageButton.setChecked(LocaleManager.getLanguage(this).equals("zh"));
        mainLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocaleManager.setLanguage(Language.this, "zh");
                VpnSettings.putBoolean(VpnSettings.SettingKey.force_change_language, true);
                LocaleManager.restart(Language.this);
                finish();
            }
        });

        mainLanguageLayout = findViewById(R.id.layout_language_urdu);
        languageButton = findViewById(R.id.checkbox_selected_language_urdu);
        // Same pattern, with the code "ur".
        languageButton.setChecked(LocaleManager.getLanguage(this).equals("ur"));
        mainLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocaleManager.setLanguage(Language.this, "ur");
                VpnSettings.putBoolean(VpnSettings.SettingKey.force_change_language, true);
                LocaleManager.restart(Language.this);
                finish();
            }
        });

        mainLanguageLayout = findViewById(R.id.layout_language_italian);
        languageButton = findViewById(R.id.checkbox_selected_language_italian);
        // Same pattern, with the code "it".
        languageButton.setChecked(LocaleManager.getLanguage(this).equals("it"));
        mainLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocaleManager.setLanguage(Language.this, "it");
                VpnSettings.putBoolean(VpnSettings.SettingKey.force_change_language, true);
                LocaleManager.restart(Language.this);
                finish();
            }
        });

        mainLanguageLayout = findViewById(R.id.layout_language_french);
        languageButton = findViewById(R.id.checkbox_selected_language_french);
        // Same pattern, with the code "fr". This is the last row; adding a language means
        // repeating this block with a new layout, a new button id and a new code.
        languageButton.setChecked(LocaleManager.getLanguage(this).equals("fr"));
        mainLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocaleManager.setLanguage(Language.this, "fr");
                VpnSettings.putBoolean(VpnSettings.SettingKey.force_change_language, true);
                LocaleManager.restart(Language.this);
                finish();
            }
        });
    }

}
