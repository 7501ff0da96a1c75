/*
 * Zero-argument Kotlin lambda object that keeps a reference to an HttpResponse.
 */
package app.zenbenex;

public final class SessionHolder extends kotlin.jvm.internal.Lambda {
    public final HttpResponse keys;

    public SessionHolder(HttpResponse httpResponse) {
        super(0);
        this.keys = httpResponse;
    }
}
