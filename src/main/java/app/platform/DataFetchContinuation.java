package app.platform;

import app.zenbenex.ModelClient;
import app.zenbenex.ZenbenexError;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resumption state for ZenbenexBridge.loadCached; label, result and session persist across
 * suspensions.
 */
public final class DataFetchContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public ModelClient session;

    public DataFetchContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sign bit marks a resumed call for the suspending function's state machine.
        this.label |= 0x80000000;
        ZenbenexBridge bridge = ZenbenexBridge.INSTANCE;
        // Re-enters loadCached with this same object so it resumes where it stopped.
        return ZenbenexBridgeSessionKt.loadCached(bridge, this);
    }
}
