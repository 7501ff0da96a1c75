// Stand-in for Play services' Task implementation (com.google.android.gms.tasks.Task), under the name its
// callers use: m = setResult, n = setException, j = isComplete, k = isSuccessful, i = getResult,
// h = getException, d = isCanceled (field), e = addOnSuccessListener, d(..) = addOnFailureListener,
// b = the cancel-listener queue (b.h = add), q = run the listeners if already complete,
// a = addOnCompleteListener, f = continueWith, g = continueWithTask.
package f8;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class p_2 {
    public final Listeners b = new Listeners();
    public boolean d;
    private boolean complete;
    private Object result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    public final class Listeners {
        public void h(l_2 registration) {
            add(() -> {
                if (d) {
                    registration.executor.execute(registration.listener::c);
                }
            });
        }
    }

    public synchronized void m(Object value) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        result = value;
        q();
    }

    public synchronized void n(Exception e) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        exception = e;
        q();
    }

    public synchronized boolean j() {
        return complete;
    }

    public synchronized boolean k() {
        return complete && !d && exception == null;
    }

    public synchronized Object i() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    public synchronized Exception h() {
        return exception;
    }

    public p_2 e(Executor executor, OnSuccessListener listener) {
        add(() -> {
            if (k()) {
                executor.execute(() -> listener.onSuccess(result));
            }
        });
        return this;
    }

    public p_2 d(Executor executor, OnFailureListener listener) {
        add(() -> {
            if (exception != null) {
                executor.execute(() -> listener.onFailure(exception));
            }
        });
        return this;
    }

    /** addOnCompleteListener: the listener runs on the main thread once the task completes. */
    public p_2 a(d_2 listener) {
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        add(() -> main.post(() -> listener.w(this)));
        return this;
    }

    /** continueWith: a task completed with what the continuation makes of this one, once it completes. */
    public p_2 f(Executor executor, a_2 continuation) {
        p_2 next = new p_2();
        add(() -> executor.execute(() -> {
            try {
                next.m(continuation.j(this));
            } catch (Exception e) {
                next.n(e);
            }
        }));
        return next;
    }

    /** continueWithTask: a task completed as the task the continuation returns completes. */
    public p_2 g(Executor executor, a_2 continuation) {
        p_2 next = new p_2();
        add(() -> executor.execute(() -> {
            try {
                p_2 inner = (p_2) continuation.j(this);
                inner.add(() -> {
                    if (inner.k()) {
                        next.m(inner.result);
                    } else {
                        next.n(inner.exception != null ? inner.exception : new java.util.concurrent.CancellationException());
                    }
                });
            } catch (Exception e) {
                next.n(e);
            }
        }));
        return next;
    }

    private void add(Runnable listener) {
        synchronized (this) {
            pending.add(listener);
        }
        q();
    }

    public void q() {
        List<Runnable> run;
        synchronized (this) {
            if (!complete) {
                return;
            }
            run = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : run) {
            r.run();
        }
    }
}
