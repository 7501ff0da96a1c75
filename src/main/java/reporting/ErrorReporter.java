package reporting;

/**
 * The type of app.layout.GridSpec's theme value. GridSpec only keeps it; no member of it is called anywhere
 * in the app, so it has none.
 */
public interface ErrorReporter {
}
