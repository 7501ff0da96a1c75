/*
 * Two-argument function that takes a SharingManager and a ProcessResult and posts a DispatchTask
 * of kind 6 carrying them to the main looper. It returns Unit straight away.
 */
package app.config;

import android.os.Handler;
import android.os.Looper;

import app.audio2.ProcessResult;
import app.audio2.SharingManager;
import app.codec.DispatchTask;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class SharingHandler extends Lambda implements Function2 {
    public static final SharingHandler INSTANCE = new SharingHandler(2);

    public SharingHandler(int i) {
        super(i);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SharingManager sharingManager = (SharingManager) obj;
        ProcessResult processResult = (ProcessResult) obj2;
        Intrinsics.checkNotNullParameter(sharingManager, "sharing");
        Intrinsics.checkNotNullParameter(processResult, "request");
        // A new Handler on the main looper is made per call, so invoke may run on any thread; the
        // task runs later on the main thread, after invoke has returned.
        new Handler(Looper.getMainLooper()).post(new DispatchTask(6, sharingManager, processResult));
        return Unit.INSTANCE;
    }
}
