/*
 * Checked exception for a rejected config. ConfigCache.load catches it and treats the stored
 * config as absent.
 */
package app.cloud;

public final class ConfigException extends Exception {
    public ConfigException(String str) {
        super(str);
    }
}
