// Stand-in for Play Integrity's com.google.android.play.core.integrity.IntegrityTokenResponse: token().
package com.google.android.play.core.integrity;

public abstract class IntegrityTokenResponse {
    public abstract String token();
}
