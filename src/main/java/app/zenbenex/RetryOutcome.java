/*
 * Declares three constants, DONE, RETRY and GAVE_UP, and nothing else.
 */
package app.zenbenex;

public enum RetryOutcome { DONE, RETRY, GAVE_UP }
