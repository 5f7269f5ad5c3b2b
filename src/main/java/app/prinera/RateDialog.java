package app.prinera;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import app.R;
import app.settings.VpnSettings;

/**
 * Asks the user to rate the app; rating records complete_rate_by_user2, so it is not asked again,
 * and opens the app's store page.
 */
public class RateDialog extends Dialog {
    public RateDialog(Context context, String message) {
        super(context);
        setContentView(R.layout.dialog_rate);
        ((TextView) findViewById(R.id.rate_message)).setText(message);
        findViewById(R.id.btn_rate).setOnClickListener(view -> {
            // The flag is written before the dismiss and the store link. It is set even if opening
            // the link fails.
            VpnSettings.putBoolean(VpnSettings.SettingKey.complete_rate_by_user2, true);
            dismiss();
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        });
    }
}
