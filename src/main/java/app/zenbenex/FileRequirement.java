package app.zenbenex;

/** Whether a manifest file must be present for the build to open ("need" in the manifest). */
public enum FileRequirement {
    REQUIRED("required"),
    OPTIONAL("optional");

    /** The name the manifest uses. */
    public final String wireName;

    FileRequirement(String wireName) {
        this.wireName = wireName;
    }
}
