package app.prinera;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The wait dialog shown while a server is picked, an ad loads or the servers sync.
 */
public class ConnectingDialog extends ProgressDialog {
    /**
     * Only sets the message and style; the caller shows and dismisses it.
     */
    public ConnectingDialog(Context context, String message, boolean indeterminate) {
        super(context);
        setMessage(message);
        setIndeterminate(indeterminate);
    }
}
