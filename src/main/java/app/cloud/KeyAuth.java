package app.cloud;

/**
 * UploadAuth variant that carries an ApiKey.
 */
public final class KeyAuth extends UploadAuth {
    public final ApiKey key;

    public KeyAuth(ApiKey key) {
        this.key = key;
    }
}
