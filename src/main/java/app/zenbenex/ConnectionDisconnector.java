/*
 * A no-argument function that disconnects one HttpURLConnection when invoked and returns Unit.
 */
package app.zenbenex;

import java.net.HttpURLConnection;

public final class ConnectionDisconnector extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final HttpURLConnection connection;

    public final int kind;

    public ConnectionDisconnector(HttpURLConnection client, int kind) {
        super(0);
        this.kind = kind;
        this.connection = client;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 and 1, and any value not listed, disconnect directly and let an exception from
        // disconnect propagate. Only kind 2 swallows it.
        switch(this.kind) {
            case 0: {
                this.connection.disconnect();
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                this.connection.disconnect();
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                try {
                    this.connection.disconnect();
                } catch (Exception ignored) {
                }
                return kotlin.Unit.INSTANCE;
            }
        }
        this.connection.disconnect();
        return kotlin.Unit.INSTANCE;
    }
}
