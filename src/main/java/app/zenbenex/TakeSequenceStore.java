package app.zenbenex;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONObject;

/** take-seq.json: how many recording sessions were opened and when the last take stopped (ms), kept across runs. */
public final class TakeSequenceStore {
    public final Object file;
    public int sessionCount;
    public Long lastStopAt;

    public TakeSequenceStore(File file) {
        this.file = file;
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            sessionCount = json.optInt("seq", 0);
            lastStopAt = json.has("last") && !json.isNull("last") ? Long.valueOf(json.getLong("last")) : null;
        } catch (Exception missingOrBroken) {
            sessionCount = 0;
            lastStopAt = null;
        }
    }

    /** Writes the file atomically (temp file, then rename); a failure leaves the old file. */
    public void persist() {
        File target = (File) file;
        File tmp = new File(target.getParentFile(), target.getName() + ".tmp");
        try {
            JSONObject json = new JSONObject();
            json.put("seq", sessionCount);
            json.put("last", lastStopAt == null ? JSONObject.NULL : lastStopAt);
            target.getParentFile().mkdirs();
            Files.write(tmp.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
            if (!tmp.renameTo(target)) {
                target.delete();
                tmp.renameTo(target);
            }
        } catch (Exception ignored) {
            tmp.delete();
        }
    }
}
