// Stand-in for Firebase Messaging's WithinAppServiceBinder intent finisher, under the name its callers use:
// a = finish(intent), which ends the broadcast the intent came with.
package o9;

import android.content.Intent;

public interface g_2 {
    void a(Intent intent);

    /** EnhancedIntentService's handleIntent (another role R8 gave this name). */
    void b(Intent intent);
}
