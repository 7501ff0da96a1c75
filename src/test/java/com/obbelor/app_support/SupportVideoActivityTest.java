/*
 * Starts the video activity twice through Robolectric and records each outcome it hands to the
 * static sharedVideoHost callback. With a url extra, the VideoView gets that URI and the activity
 * stays open until it is finished, which reports played. Built with no intent, it finishes during
 * create and reports error.
 */
package com.obbelor.app_support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SupportVideoActivityTest {
    @Test
    public void playsTheUrlAndClosesWithoutOne() {
        List<Object> outcomes = new ArrayList<>();
        // The callback is static, so it outlives the activity and collects the outcomes of both
        // runs in one list.
        SupportVideoActivity.sharedVideoHost = outcome -> outcomes.add(outcome);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupportVideoActivity.class)
                .putExtra("url", "file:///sdcard/clip.mp4");
        ActivityController<SupportVideoActivity> played = Robolectric.buildActivity(SupportVideoActivity.class, intent)
                .setup();
        VideoView view = played.get().videoView;
        assertEquals("file:///sdcard/clip.mp4", org.robolectric.Shadows.shadowOf(view).getVideoURIString());
        // Playing a valid URI must not close the activity by itself.
        assertFalse(played.get().isFinishing());
        played.get().finish();
        // The played outcome is expected only after the activity has been finished and torn down.
        played.pause().stop().destroy();
        assertEquals(List.of("played"), outcomes);

        SupportVideoActivity.sharedVideoHost = outcome -> outcomes.add(outcome);
        SupportVideoActivity closed = Robolectric.buildActivity(SupportVideoActivity.class).create().get();
        assertTrue(closed.isFinishing());
        // played remains from the first run, and the second run adds only error.
        assertEquals(List.of("played", "error"), outcomes);
    }
}
