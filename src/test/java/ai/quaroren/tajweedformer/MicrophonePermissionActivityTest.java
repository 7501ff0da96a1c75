/*
 * Tests the activity's one microphone request. Creating it asks for RECORD_AUDIO with request code
 * 7341. An answer under another code leaves it open. Its own answer closes it even when denied.
 * Recreating it from saved state asks nothing.
 */
package ai.quaroren.tajweedformer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MicrophonePermissionActivityTest {
    private static final String[] MIC = {"android.permission.RECORD_AUDIO"};

    @Test
    public void asksForTheMicrophoneOnceAndClosesOnTheAnswer() {
        // create() alone is enough to make the request, so the activity is never started or
        // resumed.
        MicrophonePermissionActivity activity = Robolectric.buildActivity(MicrophonePermissionActivity.class).create().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7341, request.requestCode);
        assertArrayEquals(MIC, request.requestedPermissions);
        // An answer to another request leaves it open; its own answer, granted or not, closes it.
        activity.onRequestPermissionsResult(1, MIC, new int[]{0});
        assertFalse(activity.isFinishing());
        // -1 is a denial, and the activity still finishes; the grant value 0 above only differed
        // in its request code.
        activity.onRequestPermissionsResult(7341, MIC, new int[]{-1});
        assertTrue(activity.isFinishing());

        // Recreated from saved state, it does not ask a second time.
        MicrophonePermissionActivity restored = Robolectric.buildActivity(MicrophonePermissionActivity.class).create(new Bundle()).get();
        // Any non-null saved Bundle, even an empty one, counts as a recreation, so no request is
        // recorded.
        assertNull(shadowOf(restored).getLastRequestedPermission());
    }
}
