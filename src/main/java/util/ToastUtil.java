package util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's one text and message helper: the font of its screens and its short messages.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    /**
     * Gives the view the app's font family, keeping the bold or italic style it already has.
     */
    public static void applyFont(Context context, TextView textView) {
        Typeface current = textView.getTypeface();
        // A view without a typeface counts as normal style.
        int style = current == null ? Typeface.NORMAL : current.getStyle();
        // Only the family changes; the style passed in keeps bold or italic text as it was.
        textView.setTypeface(Typeface.create("sans-serif", style));
    }

    public static void showError(Context context, String message) {
        // Errors stay on screen longer than success and info messages.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showSuccess(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showInfo(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
