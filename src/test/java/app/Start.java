/*
 * Drives one path through the app: the splash (Index) syncs three servers and times out, Privacy
 * is accepted, Main gets the VPN permission, ListServer's first row is picked and its result
 * handed to Main, and a further toggle press opens a dialog whose yes button is clicked. show()
 * prints each screen through texts(), and next() builds the screen that an activity started. Each
 * step needs the activities and intents that the step before it left.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.settings.AppSettings;
import app.settings.VpnSettings;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import profileserver.ProfileServer;
import com.v2ray.ang.util.ServerStorage;

/**
 * Starts the app from its launcher screen under Robolectric, against the stand-in profile server,
 * and walks it as a new user would, printing each screen that it reaches. Run it with README's
 * start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // A zero duration scale makes animators jump to their end, so views settle without any
        // animation frames being run.
        ValueAnimator.setDurationScale(0f);
        try (ProfileServer server = Synced.server(app)) {
            // The settings are saved before the splash starts, so the sync it triggers reaches
            // this server; unlike Synced.servers, no explicit sync runs here.
            AppSettings.saveToPreferences(app, server.settings());
            System.out.println("Profile server on " + server.url("/"));

            Index index = show(Robolectric.buildActivity(Index.class).setup().get());
            Loop.until(() -> ServerStorage.serverIds().size() == 3);
            System.out.println("Servers synced: " + ServerStorage.serverIds().size());
            // Idling the main looper for the splash time-out lets the splash's delayed hand-off
            // start the next screen, which next() then reads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VpnSettings.getInt(VpnSettings.SettingKey.SPLASH_TIME_OUT)));

            Privacy privacy = show(next(index, Privacy.class));
            privacy.findViewById(R.id.accept_layout).performClick();

            Main main = show(next(privacy, Main.class));
            main.findViewById(R.id.toggle_button).performClick();
            // The toggle starts the VPN consent screen for a result; its intent is kept so that
            // the grant can be delivered against it.
            Intent permission = shadowOf(main).getNextStartedActivityForResult().intent;
            System.out.println("VPN permission asked for; the user grants it");
            ShadowVpnService.setPrepareResult(null);
            shadowOf(main).receiveResult(permission, Activity.RESULT_OK, null);
            servicesRun();
            show(main);

            main.findViewById(R.id.server_select_layout).performClick();
            Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
            ListServer list = show(Robolectric.buildActivity(ListServer.class, open).setup().get());
            // Rows are built straight from the adapter because texts() does not walk into
            // AdapterView children; each printed line holds one group's texts, then its
            // children's.
            for (int group = 0; group < list.adapter.getGroupCount(); group++) {
                StringBuilder row = new StringBuilder("  group");
                texts(list.adapter.getGroupView(group, false, null, list.listView), row);
                for (int child = 0; child < list.adapter.getChildrenCount(group); child++) {
                    texts(list.adapter.getChildView(group, child, false, null, list.listView), row);
                }
                System.out.println(row);
            }
            View picked = list.adapter.getChildView(0, 0, true, null, list.listView);
            System.out.println("The user picks " + ((TextView) picked.findViewById(R.id.child_name)).getText());
            picked.performClick();
            // The click finishes ListServer; waiting until it is finishing makes sure its result
            // code and intent are set.
            Loop.until(list::isFinishing);
            // The two activities were built separately, so ListServer's result is passed to Main
            // by hand.
            shadowOf(main).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
            servicesRun();
            show(main);

            main.findViewById(R.id.toggle_button).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            StringBuilder dialog = new StringBuilder("Dialog:");
            texts(confirm.getWindow().getDecorView(), dialog);
            System.out.println(dialog);
            confirm.findViewById(R.id.layoutYes).performClick();
            servicesRun();
            show(main);
        }
    }

    private void servicesRun() {
        Connect.servicesRun(app);
        System.out.println("VPN service running: " + util.ServiceUtil.isServiceRunning(app, com.v2ray.ang.service.V2RayVpnService.class));
    }

    /**
     * Fails unless the intent that from last started names the expected screen, then builds that
     * screen through its full setup from that intent; if nothing was started, getComponent throws
     * a NullPointerException.
     */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", reached " + intent.getComponent());
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private <T extends Activity> T show(T activity) {
        StringBuilder screen = new StringBuilder("== " + activity.getClass().getSimpleName() + ":");
        texts(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
        return activity;
    }

    /**
     * Appends the view's own entry, then walks its children depth-first; a view that is not
     * VISIBLE is skipped along with its whole subtree.
     */
    private void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        // RadioButton is tested first because it is a TextView; it prints its checked state, not
        // its label.
        if (view instanceof RadioButton) {
            out.append(((RadioButton) view).isChecked() ? " (x)" : " ( )");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            // Line breaks become spaces and long texts are cut: a 100-character text prints its
            // first 90 characters and an ellipsis.
            out.append(" | ").append(text.length() > 90 ? text.substring(0, 90) + "…" : text);
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            // Only drawables made from a resource have a positive id; those print the id's entry
            // name in brackets.
            if (id > 0) out.append(" [").append(app.getResources().getResourceEntryName(id)).append("]");
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
