/*
 * Puts two unrelated deferred actions behind one no-argument function, choosing by kind and
 * reusing the four object fields with different types. For kinds 0 and 1, target is a LazyFlag,
 * frame a BooleanRef, owner the FrameLayout and extra an ObjectRef. For any other kind, target is
 * an UploadQueue, frame the bearer token, owner the id and extra the request body. Each field is
 * cast where it is used, so an instance built with the wrong kind fails with ClassCastException.
 */
package app.zenbenex;

import android.widget.FrameLayout;

import ai.quaroren.tajweedformer.core.MediaShareApiHandler;
import app.audio2.LazyFlag;
import app.audio2.UploadQueue;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;

import java.io.Serializable;
import kotlin.jvm.internal.Ref;

/**
 * No-argument deferred action: kinds 0 and 1 release the frame references, then run the card's open
 * (secondary) or not-now (tertiary) action; any other kind sends an upload request.
 */
public final class DeferredAction extends Lambda implements Function0 {
    public final int kind;
    public final Serializable frame;
    public final Object owner;
    public final Object target;
    public final Serializable extra;

    public DeferredAction(Object target, Serializable frame, Object owner, Serializable extra, int kind) {
        super(0);
        this.kind = kind;
        this.target = target;
        this.frame = frame;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ViewRemover.removeOnce((Ref.BooleanRef) this.frame, (FrameLayout) this.owner, (Ref.ObjectRef) this.extra);
                ((LazyFlag) this.target).secondary.invoke();
                return Unit.INSTANCE;
            case 1:
                ViewRemover.removeOnce((Ref.BooleanRef) this.frame, (FrameLayout) this.owner, (Ref.ObjectRef) this.extra);
                ((LazyFlag) this.target).tertiary.invoke();
                return Unit.INSTANCE;
            default: {
                // api.getClass() serves only to throw NullPointerException here if the queue holds
                // no handler.
                MediaShareApiHandler api = ((UploadQueue) this.target).api;
                Pair[] headers = new Pair[3];
                String token = (String) this.frame;
                String id = (String) this.owner;
                byte[] body = (byte[]) this.extra;
                api.getClass();
                Intrinsics.checkNotNullParameter(token, "token");
                Intrinsics.checkNotNullParameter(id, "id");
                // The headers go into a linkedMapOf, so they keep the order authorization,
                // content-type, id.
                headers[0] = new Pair("authorization", "Bearer ".concat(token));
                headers[1] = new Pair("content-type", "application/json");
                headers[2] = new Pair("x-qlab-id", id);
                // Returns whatever executeRequest returns, whereas kinds 0 and 1 return Unit.
                return MediaShareApiHandler.executeRequest(api, "POST", "/v1/uploads", MapsKt.linkedMapOf(headers), body, null, null, 112);
            }
        }
    }
}
