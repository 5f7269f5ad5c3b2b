/*
 * setup drives the activity through create, start and resume; the text view must then show the
 * about_text string, and a click on about_back must leave the activity finishing.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void opensWithStyledTextAndBackArrowCloses() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        TextView text = about.findViewById(R.id.about_text);
        // toString drops any styling spans, so only the characters are compared.
        assertEquals(about.getString(R.string.about_text), text.getText().toString());

        about.findViewById(R.id.about_back).performClick();
        assertTrue(about.isFinishing());
    }
}
