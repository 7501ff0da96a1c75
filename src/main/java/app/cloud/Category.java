package app.cloud;

/** Why a session fell back to another backend: the cause counted under a cohort's "fallbacks". */
public enum Category {
    THERMAL,
    MEMORY,
    NON_FINITE,
    MODEL_LOAD,
    DEADLINE,
    NPU_UNAVAILABLE,
    OTHER;

    public final String id = name().toLowerCase(java.util.Locale.ROOT);
    /** The name reports carry (the same as id). */
    public final String label = id;
}
