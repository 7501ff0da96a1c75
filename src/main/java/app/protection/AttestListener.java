package app.protection;

import com.google.android.play.core.integrity.IntegrityTokenResponse;
import java.util.ArrayList;
import java.util.Map;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Success of the attest Play Integrity request (TaskRunnable2 kind 2): the token joins the evidence after the key
 * attestation, and the evidence list is answered to the Dart call on the main handler.
 */
public final class AttestListener extends Lambda implements Function1 {
    public final ArrayList evidence;
    public final ContentProtectionPlugin plugin;
    public final ec.i_2 callback;
    public final int kind;

    public AttestListener(ArrayList evidence, ContentProtectionPlugin plugin, ec.i_2 callback, int kind) {
        super(1);
        this.evidence = evidence;
        this.plugin = plugin;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object response) {
        String token = ((IntegrityTokenResponse) response).token();
        Map entry = MapsKt.mapOf(new Pair("kind", "play_integrity"), new Pair("token", token));
        evidence.add(entry);
        plugin.mainHandler.post(() -> callback.a(evidence));
        return Unit.INSTANCE;
    }
}
