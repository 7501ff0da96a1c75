// Stand-in for the app's Play Integrity provider (Play Integrity is a Google Play service that can't be had here): every request fails as the service does when it is unavailable.
package app.integrity;

import android.content.Context;

/**
 * The app's Play Integrity provider (Standard API: prepared with the cloud project number, asked
 * for a token bound to a request hash). Play Integrity is not available on this host, so every
 * request fails as the service does when it is unavailable.
 */
public final class Encryption {
    public final Context context;

    public Encryption(Context context) {
        this.context = context;
    }

    public String requestToken(String requestHash, long projectNumber) throws Exception {
        throw new IllegalStateException("Play Integrity API is not available");
    }
}
