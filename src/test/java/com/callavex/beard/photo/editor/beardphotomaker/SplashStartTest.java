/*
 * Checks that the splash screen opens the start screen only once three seconds have passed, and
 * that it passes on the launch intent's click_action, or "splash" when the launch carried none.
 * The helper runs the main looper to just short of three seconds, asserts nothing has started yet,
 * then runs the last 100 ms and returns the intent the splash started.
 */
package com.callavex.beard.photo.editor.beardphotomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities.dadhiMActivity;
import com.callavex.beard.photo.editor.beardphotomaker.dadhiactivities.dadhiSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    private Intent startedAfterSplash(Intent launch) {
        dadhiSplashActivity splash = Robolectric.buildActivity(dadhiSplashActivity.class, launch).setup().get();
        // 2900 ms of looper time is 100 ms short of the three-second mark, so a start here would
        // mean the splash left too early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The extra 100 ms brings the total to 3000 ms; a null result here would make the callers'
        // getComponent throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void opensStartScreenAfterThreeSecondsForwardingClickAction() {
        Intent next = startedAfterSplash(new Intent().putExtra("click_action", "sticker"));
        assertEquals(dadhiMActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("sticker", next.getStringExtra("click_action"));
        // Each call builds a new splash, so this launch without an extra shares nothing with the
        // first one.
        assertEquals("splash", startedAfterSplash(new Intent()).getStringExtra("click_action"));
    }
}
