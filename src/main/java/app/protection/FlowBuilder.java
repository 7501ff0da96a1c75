package app.protection;

import com.google.android.gms.tasks.OnFailureListener;
import java.util.ArrayList;

/**
 * Failure of the attest Play Integrity request (TaskRunnable2 kind 2): the evidence gathered so far (the key
 * attestation, or nothing) is answered to the Dart call on the main handler, as when the request cannot start.
 */
public final class FlowBuilder implements OnFailureListener {
    public final ContentProtectionPlugin plugin;
    public final ec.i_2 callback;
    public final ArrayList evidence;
    public final int kind;

    public FlowBuilder(ContentProtectionPlugin plugin, ec.i_2 callback, ArrayList evidence, int kind) {
        this.plugin = plugin;
        this.callback = callback;
        this.evidence = evidence;
        this.kind = kind;
    }

    @Override
    public void onFailure(Exception e) {
        plugin.mainHandler.post(() -> callback.a(evidence));
    }
}
