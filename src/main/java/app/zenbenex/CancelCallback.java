/*
 * A no-argument callback that runs the owning response's onRead handler, or onClose when onRead is
 * null, and returns Unit. Any exception from the handler is swallowed, including the
 * NullPointerException thrown when both handlers are null, so calling it never propagates a
 * failure. Both kind values run the same steps.
 */
package app.zenbenex;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class CancelCallback extends Lambda implements Function0 {
    public final int kind;
    public final HttpResponse owner;

    public CancelCallback(HttpResponse response, int i) {
        super(0);
        this.kind = i;
        this.owner = response;
    }

    @Override
    public final Object invoke() {
        Unit result;
        int i = this.kind;
        HttpResponse response = this.owner;
        switch (i) {
            case 0: {
                try {
                    Function0 onRead = response.onRead;
                    // onRead takes precedence; onClose is used only when onRead is null.
                    onRead = onRead != null ? onRead : response.onClose;
                    onRead.invoke();
                }
                catch (Exception e) {}
                result = Unit.INSTANCE;
                break;
            }
            default: {
                try {
                    Function0 onRead = response.onRead;
                    onRead = onRead != null ? onRead : response.onClose;
                    onRead.invoke();
                }
                catch (Exception e) {}
                result = Unit.INSTANCE;
                break;
            }
        }
        return result;
    }
}
