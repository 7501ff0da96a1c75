/*
 * A single Function1 whose kind, set at construction, selects one of several unrelated callbacks;
 * receiver and payload are the two values that callback captured, cast to whatever types its case
 * expects. Cases 2 to 5, 7 and 9 pass the incoming connection and the payload to receiver.b.c, and
 * cases 6 and 8 run a parameterised workspec update. The rest post work to a handler or executor,
 * feed a channel, or launch a sign-in activity. A cast that does not match the kind throws
 * ClassCastException, which leaves invoke through the rethrow at the end.
 */
package app.support;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;
import androidx.credentials.playservices.controllers.identityauth.HiddenActivity;

import app.settings.i_2;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.Executor;

import k5.g0_2;

import androidx.work.impl.model.WorkTypeConverters;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import s5.g_2;
import s5.k;
import s5.l_2;
import s5.p_2;
import s5.v_2;
import s5.w_2;
import s5.x_2;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.channels.ChannelsKt;
import kotlinx.coroutines.channels.ProducerScope;

import t0.f_2;

import kotlinx.coroutines.channels.SendChannel;

public final class TaskRunner implements Function1 {

    public final int kind;
    public final Object payload;
    public final Object receiver;

    public TaskRunner(int kind, Object receiver, Object payload) {
        this.kind = kind;
        this.receiver = receiver;
        this.payload = payload;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        try {
            Unit unit = Unit.INSTANCE;
            switch (this.kind) {
                case 0:
                    String outcome = (String) obj;
                    String showing = SupportPlugin.showingId;
                    Intrinsics.checkNotNullParameter(outcome, "outcome");
                    ((Handler) this.receiver).post(new aa.b_2(14, (i_2) this.payload, outcome));
                    return unit;
                case 1:
                    Job job = (Job) this.receiver;
                    ProducerScope channel = (ProducerScope) this.payload;
                    o5.c_2 item = (o5.c_2) obj;
                    // The job is cancelled before the item is sent; trySendBlocking waits for room
                    // in the channel and reports failure in its result rather than throwing.
                    job.cancel(null);
                    ChannelsKt.trySendBlocking((SendChannel) channel, item);
                    return unit;
                case 2:
                    Intrinsics.checkNotNullParameter((s4.a_2) obj, "_connection");
                    ((s5.c_2) this.receiver).b.c((s4.a_2) obj, (s5.a_2) this.payload);
                    return unit;
                case 3:
                    Intrinsics.checkNotNullParameter((s4.a_2) obj, "_connection");
                    ((s5.e_2) this.receiver).b.c((s4.a_2) obj, (s5.d_2) this.payload);
                    return unit;
                case 4:
                    Intrinsics.checkNotNullParameter((s4.a_2) obj, "_connection");
                    ((s5.i_2) this.receiver).b.c((s4.a_2) obj, (g_2) this.payload);
                    return unit;
                case 5:
                    Intrinsics.checkNotNullParameter((s4.a_2) obj, "_connection");
                    ((l_2) this.receiver).b.c((s4.a_2) obj, (k) this.payload);
                    return unit;
                case 6:
                    g0_2 state = (g0_2) this.receiver;
                    String str = (String) this.payload;
                    s4.a_2 connection = (s4.a_2) obj;
                    Intrinsics.checkNotNullParameter(connection, "_connection");
                    // The first placeholder takes the state as its integer code and the second
                    // takes the work id. Closing in finally releases the statement even when
                    // execution throws.
                    s4.c_2 statement = connection.g("UPDATE workspec SET state=? WHERE id=?");
                    try {
                        statement.c(1, WorkTypeConverters.stateToInt(state));
                        statement.l(str, 2);
                        statement.M();
                        // Unlike the other cases, this one returns pc.c_2.l of the connection
                        // instead of Unit.
                        return pc.c_2.l(connection);
                    } finally {
                        statement.close();
                    }
                case 7:
                    Intrinsics.checkNotNullParameter((s4.a_2) obj, "_connection");
                    ((v_2) this.receiver).b.c((s4.a_2) obj, (p_2) this.payload);
                    return unit;
                case 8:
                    k5.i_2 data = (k5.i_2) this.receiver;
                    String str2 = (String) this.payload;
                    s4.a_2 connection2 = (s4.a_2) obj;
                    Intrinsics.checkNotNullParameter(connection2, "_connection");
                    s4.c_2 statement2 = connection2.g("UPDATE workspec SET output=? WHERE id=?");
                    try {
                        k5.i_2 empty = k5.i_2.b;
                        // Same pattern for the output column: the data in receiver is converted by
                        // t8.b_2.O0 and bound at index 1, and the id at index 2.
                        statement2.f(1, t8.b_2.O0(data));
                        statement2.l(str2, 2);
                        statement2.M();
                        return unit;
                    } finally {
                        statement2.close();
                    }
                case 9:
                    Intrinsics.checkNotNullParameter((s4.a_2) obj, "_connection");
                    ((x_2) this.receiver).b.c((s4.a_2) obj, (w_2) this.payload);
                    return unit;
                case 10:
                    Throwable th = (Throwable) obj;
                    ((td.d_2) this.receiver).u.removeCallbacks((b7.l_2) this.payload);
                    return unit;
                case 11:
                    Executor executor = (Executor) this.receiver;
                    o0.c_2 callback = (o0.c_2) this.payload;
                    p0.e_2 error = (p0.e_2) obj;
                    Intrinsics.checkNotNullParameter(error, "e");
                    // The error reaches the callback on the given executor, not on the calling
                    // thread.
                    executor.execute(new u0.c_2(callback, error, 0));
                    return unit;
                case 12:
                    CancellationSignal cancellationSignal = (CancellationSignal) this.receiver;
                    v0.b_2 controller = (v0.b_2) this.payload;
                    x6.g_2 signInResult = (x6.g_2) obj;
                    CredentialProviderPlayServicesImpl.Companion.getClass();
                    // Nothing is launched when f_2.a returns true for the cancellation signal.
                    if (!f_2.a(cancellationSignal)) {
                        Intent intent = new Intent(controller.d, (Class<?>) HiddenActivity.class);
                        // u0.b_2.a gets controller.h, the intent and BEGIN_SIGN_IN before the
                        // flow's pending intent from signInResult.s is added.
                        u0.b_2.a(controller.h, intent, "BEGIN_SIGN_IN");
                        intent.putExtra("EXTRA_FLOW_PENDING_INTENT", signInResult.s);
                        try {
                            controller.d.startActivity(intent);
                        } catch (Exception unused) {
                            // If starting the activity throws and f_2.a still returns false,
                            // aa.c_2 runs on the controller's executor instead of the exception
                            // escaping.
                            CredentialProviderPlayServicesImpl.Companion.getClass();
                            if (!f_2.a(cancellationSignal)) {
                                controller.d().execute(new aa.c_2(27, controller));
                            }
                        }
                    }
                    return unit;
                default:
                    CancellationSignal cancellationSignal2 = (CancellationSignal) this.receiver;
                    x0.b_2 controller2 = (x0.b_2) this.payload;
                    PendingIntent pendingIntent = (PendingIntent) obj;
                    Intrinsics.checkNotNullParameter(pendingIntent, "result");
                    // Same launch path as case 12, except that the incoming value is already the
                    // PendingIntent, the key is SIGN_IN_INTENT, and failures go to zb.a_2 on
                    // controller2.e().
                    CredentialProviderPlayServicesImpl.Companion.getClass();
                    if (!f_2.a(cancellationSignal2)) {
                        Intent intent2 = new Intent(controller2.d, (Class<?>) HiddenActivity.class);
                        u0.b_2.a(controller2.h, intent2, "SIGN_IN_INTENT");
                        intent2.putExtra("EXTRA_FLOW_PENDING_INTENT", pendingIntent);
                        try {
                            controller2.d.startActivity(intent2);
                        } catch (Exception unused2) {
                            CredentialProviderPlayServicesImpl.Companion.getClass();
                            if (!f_2.a(cancellationSignal2)) {
                                controller2.e().execute(new zb.a_2(1, controller2));
                            }
                        }
                    }
                    return unit;
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, so checked exceptions from any case
            // propagate through invoke, which cannot declare them.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable unchanged, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
