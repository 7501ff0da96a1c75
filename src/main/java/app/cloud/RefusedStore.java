package app.cloud;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * The server's refusal of the key (a 401/403 code TokenPolicy holds), kept in cloud/refused.json
 * across launches so no model is resolved while it stands. A successful config fetch or
 * registration clears it. held marks a refusal seen since the last token refresh.
 */
public final class RefusedStore {
    public static final class Failure {
        public final String scope;
        public final String reason;

        Failure(String scope, String reason) {
            this.scope = scope;
            this.reason = reason;
        }
    }

    public final File file;
    public volatile Failure failure;
    public volatile boolean held;
    public volatile boolean cdnAllowed;
    public volatile kotlin.jvm.functions.Function0 onChange;

    public RefusedStore(File cloudDir) {
        this.file = new File(cloudDir, "refused.json");
        try {
            JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            this.failure = new Failure(saved.getString("scope"), saved.getString("reason"));
        } catch (Exception ignored) {
        }
    }

    public Failure currentFailure() {
        return failure;
    }

    public synchronized void hold(String code, String scope) {
        failure = new Failure(scope, code);
        held = true;
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new JSONObject().put("scope", scope).put("reason", code).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
        }
        changed();
    }

    /** Clears the refusal; a registration (confirmed false) leaves one held since the last token refresh. */
    public synchronized void clearRefusal(boolean confirmed) {
        if (failure == null || (!confirmed && held)) {
            return;
        }
        failure = null;
        held = false;
        file.delete();
        changed();
    }

    public void setHeld(boolean held) {
        this.held = held;
    }

    private void changed() {
        kotlin.jvm.functions.Function0 listener = onChange;
        if (listener != null) {
            listener.invoke();
        }
    }
}
