/*
 * Checks ButtonFont on the walkthrough screen, reached by clicking the welcome screen's about
 * button and building the activity the app started. The custom typeface must differ from a plain
 * TextView's default, and touch events turn the text white while pressed and restore a resting
 * colour on release or cancel. The skip button carries the "Back" tag, and that tag gives it a
 * different resting colour from the next button.
 */
package com.prilevan.visareward.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.prilevan.stubs.BankBackendServer;
import com.prilevan.visareward.R;
import com.prilevan.visareward.Widgets.ButtonFont;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The font widgets as the walkthrough's layout uses them: the font it names, the pressed looks, the Back style. */
@RunWith(RobolectricTestRunner.class)
public class FontWidgetsTest {
    /**
     * Fresh for each test; needed so launchToWelcome can load the splash's config and lists.
     */
    private BankBackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = LoginSteps.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * One pointer at (1, 1) with no meta state; dispatchTouchEvent sends it to the button's own
     * touch handling, as a real touch would.
     */
    private static void touch(ButtonFont button, int action) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void buttonsTakeTheirFontAndPressedLooks() throws Exception {
        MainActivity main = LoginSteps.launchToWelcome(backend);
        main.findViewById(R.id.about_visa).performClick();
        WalkThroughCustomActivity walk = Robolectric.buildActivity(WalkThroughCustomActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ButtonFont skip = walk.findViewById(R.id.skip_wt);
        ButtonFont next = walk.findViewById(R.id.next_wt);
        // A default TextView built on the same context gives the typeface the widget would have
        // without its font.
        assertNotEquals(new TextView(walk).getTypeface(), next.getTypeface());
        assertEquals("Back", skip.getTag());

        touch(skip, MotionEvent.ACTION_DOWN);
        assertEquals(walk.getColor(R.color.white), skip.getCurrentTextColor());
        touch(skip, MotionEvent.ACTION_UP);
        // On release, the Back-tagged button goes to text_color_back, while the untagged next
        // button returns to blue_title after a cancel.
        assertEquals(walk.getColor(R.color.text_color_back), skip.getCurrentTextColor());
        touch(next, MotionEvent.ACTION_DOWN);
        assertEquals(walk.getColor(R.color.white), next.getCurrentTextColor());
        touch(next, MotionEvent.ACTION_CANCEL);
        assertEquals(walk.getColor(R.color.blue_title), next.getCurrentTextColor());
    }
}
