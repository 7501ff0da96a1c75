/*
 * Lists three output forms, LOG_PROBS, PROBS and LOGIT, in that ordinal order.
 */
package app.zenbenex;

public enum OutputKind {
    LOG_PROBS,
    PROBS,
    LOGIT
}
