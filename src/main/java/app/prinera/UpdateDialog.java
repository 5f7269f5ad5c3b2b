package app.prinera;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import app.R;
import app.settings.VpnSettings;

/**
 * Tells of a new version; its update button opens UPDATE_URL unless the caller sets another action.
 */
public class UpdateDialog extends Dialog {
    public UpdateDialog(Context context, String message) {
        super(context);
        setContentView(R.layout.dialog_update);
        ((TextView) findViewById(R.id.update_message)).setText(message);
        // The URL is read when the button is pressed, so a changed UPDATE_URL takes effect without
        // rebuilding the dialog.
        findViewById(R.id.btn_update).setOnClickListener(view -> context.startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(VpnSettings.getString(VpnSettings.SettingKey.UPDATE_URL)))));
    }
}
