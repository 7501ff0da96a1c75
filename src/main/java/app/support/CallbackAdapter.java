/*
 * Lets one object be registered as an error listener, a task-completion listener or a location
 * listener while answering through the same callback. The mode, fixed at construction, changes
 * only task completion: mode 0 sends EventBridge.tokenPayload of the task's string when task.k()
 * is true and null otherwise, mode 1 sends task.k() as a Boolean, and any other mode sends null.
 * Errors and locations are handled the same way in every mode.
 */
package app.support;

import android.location.Location;

import app.zenbenex.b5_2;

import ec.i_2;
import app.settings.m_2;

import f8.p_2;

import kotlin.jvm.internal.Intrinsics;
import bridge.EventBridge;

import z5.l_2;

// Forwards location, error and task-completion callbacks to a method-channel
// result; the mode picks which variant of a callback runs.
public final class CallbackAdapter implements f8.d_2, y5.a_2, l_2 {

    public final i_2 callback;
    public final int mode;

    @Override // y5.a_2
    public final void onError(int error) {
        // The error number becomes a code string through m_2.c and a message through m_2.b, and
        // both go to callback.c with null as the third argument.
        switch (mode) {
            case 4:
                i_2 errorCallback = this.callback;
                String code = m_2.c(error);
                String message = m_2.b(error);
                errorCallback.c(code, message, null);
                return;
            default:
                i_2 errorCallback2 = this.callback;
                String code2 = m_2.c(error);
                String message2 = m_2.b(error);
                errorCallback2.c(code2, message2, null);
                return;
        }
    }

    @Override // f8.d_2
    public final void w(p_2 task) {
        switch (mode) {
            case 0:
                i_2 errorCallback = this.callback;
                String str = SupportPlugin.showingId;
                Intrinsics.checkNotNullParameter(task, "task");
                // When task.k() is false the token is null, so the caller receives null rather
                // than an error.
                String str2 = task.k() ? (String) task.i() : null;
                errorCallback.a(str2 != null ? EventBridge.tokenPayload(str2) : null);
                return;
            case 1:
                i_2 errorCallback2 = this.callback;
                Intrinsics.checkNotNullParameter(task, "task");
                Boolean bool = Boolean.TRUE;
                if (task.k()) {
                    errorCallback2.a(bool);
                    return;
                } else {
                    errorCallback2.a(Boolean.FALSE);
                    return;
                }
            default:
                i_2 errorCallback3 = this.callback;
                // The task's outcome is not read here; the callback gets null whatever happened.
                Intrinsics.checkNotNullParameter(task, "it");
                errorCallback3.a(null);
                return;
        }
    }

    @Override // z5.l_2
    public final void a(Location location) {
        // The location is converted by b5_2.f before it is sent.
        this.callback.a(b5_2.f(location));
    }

    public CallbackAdapter(i_2 callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }
}
