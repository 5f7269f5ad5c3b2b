/*
 * Logs at error level; String.valueOf turns a null message into the text "null".
 */
package app.prinera;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
