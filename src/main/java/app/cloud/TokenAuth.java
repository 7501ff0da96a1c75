/*
 * UploadAuth variant that carries a token string for uploads.
 */
package app.cloud;

public final class TokenAuth extends UploadAuth {
    public final String token;

    public TokenAuth(String token) {
        this.token = token;
    }
}
