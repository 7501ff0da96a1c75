package app.audio2;

/** The send flow's prompts: first send, re-ask, and update. */
public enum PromptStage {
    /**
     * Declaration order sets ordinal values; reordering changes ordinal-based behaviour.
     */
    FIRST,
    REASK,
    UPDATE;

    PromptStage() {}
}
