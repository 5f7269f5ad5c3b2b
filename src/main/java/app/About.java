/*
 * Shows the about screen: it applies the shared font to the text, closes when the back view is
 * tapped, and paints the status and navigation bars orange.
 */
package app;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class About extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        util.ToastUtil.applyFont(this,findViewById(R.id.about_text));
        findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Window window = getWindow();
        // This flag lets the window draw the system bar backgrounds, which the two colour calls
        // below need in order to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#FF9900"));
        window.setNavigationBarColor(Color.parseColor("#FF9900"));
    }
}
