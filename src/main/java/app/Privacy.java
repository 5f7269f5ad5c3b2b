/*
 * Shows the privacy text from the PRIVACY_TXT setting and waits for the user to accept it.
 * Accepting clears the do_not_accepted_privacy flag, opens Main and finishes this activity, so
 * Back does not return here.
 */
package app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.settings.VpnSettings;


public class Privacy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        TextView textView = findViewById(R.id.privacy_text);
        String html = VpnSettings.getString(VpnSettings.SettingKey.PRIVACY_TXT);
        // setText is given the raw string, so the text is shown as plain text.
        textView.setText(html);

        RelativeLayout acceptLayout = findViewById(R.id.accept_layout);
        acceptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                // Clearing the flag records the acceptance before Main starts.
                // overridePendingTransition(0, 0) after startActivity turns off the transition
                // animation for that launch.
                VpnSettings.putBoolean(VpnSettings.SettingKey.do_not_accepted_privacy, false);
                Intent intent = new Intent(Privacy.this, Main.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the white status and navigation bar colors below
        // take effect.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#ffffff"));
        window.setNavigationBarColor(Color.parseColor("#ffffff"));
    }
}
