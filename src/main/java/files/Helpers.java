package files;

import java.io.File;

/** File helpers of the model download. */
public final class Helpers {
    private Helpers() {
    }

    /** Deletes each file that exists. */
    public static void deleteAll(File... files) {
        for (File file : files) {
            file.delete();
        }
    }
}
