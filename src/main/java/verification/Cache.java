package verification;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import util.Helpers;

/**
 * The .verified.json record of files whose size and SHA-256 were checked after download, keyed by
 * absolute path, so a later run skips them while they keep that size.
 */
public final class Cache {
    public final File file;

    public Cache(File file) {
        this.file = file;
    }

    private Map read() {
        try {
            if (file.isFile()) {
                Object parsed = Helpers.parseJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                if (parsed instanceof Map) {
                    return new LinkedHashMap((Map) parsed);
                }
            }
        } catch (Exception ignored) {
            // An unreadable record vouches for nothing.
        }
        return new LinkedHashMap();
    }

    /** Whether the file is recorded with this size and SHA-256 and still has that size. */
    public synchronized boolean isVerified(File target, long size, String sha256) {
        if (!target.isFile() || target.length() != size) {
            return false;
        }
        Object entry = read().get(target.getAbsolutePath());
        if (!(entry instanceof Map)) {
            return false;
        }
        Object recordedSize = ((Map) entry).get("size");
        Object recordedSha = ((Map) entry).get("sha256");
        return recordedSize instanceof Number && ((Number) recordedSize).longValue() == size && sha256.equalsIgnoreCase(String.valueOf(recordedSha));
    }

    public synchronized void markVerified(File target, long size, String sha256) throws IOException {
        Map all = read();
        Map entry = new LinkedHashMap();
        entry.put("size", size);
        entry.put("sha256", sha256);
        all.put(target.getAbsolutePath(), entry);
        File tmp = new File(file.getPath() + ".tmp");
        Files.write(tmp.toPath(), Helpers.toJson(all).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
