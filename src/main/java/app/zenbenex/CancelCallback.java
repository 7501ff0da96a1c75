package app.zenbenex;

import fd.a_2;
import gd.k;
import rc.u_2;

/**
 * Both kinds do the same thing: run onRead if set, else onClose.
 */
public final class CancelCallback extends k implements a_2 {
    public final int kind;
    public final HttpResponse owner;

    public CancelCallback(HttpResponse response, int i) {
        super(0);
        this.kind = i;
        this.owner = response;
    }

    @Override
    public final Object b() {
        u_2 result;
        int i = this.kind;
        HttpResponse response = this.owner;
        switch (i) {
            case 0: {
                // Any exception is swallowed, including the one thrown when both callbacks are
                // null. Unit is returned either way.
                try {
                    a_2 onRead = response.onRead;
                    onRead = onRead != null ? onRead : response.onClose;
                    onRead.b();
                }
                catch (Exception e) {}
                result = u_2.a;
                break;
            }
            default: {
                try {
                    a_2 onRead = response.onRead;
                    onRead = onRead != null ? onRead : response.onClose;
                    onRead.b();
                }
                catch (Exception e) {}
                result = u_2.a;
                break;
            }
        }
        return result;
    }
}
