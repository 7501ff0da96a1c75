package app.cloud;

import java.util.Map;

/**
 * Which refusal codes are about the key itself. Such a refusal holds access (no model resolves
 * until a config fetch succeeds), and a new token cannot cure it. Each of these codes comes only
 * with the status it is bound to.
 */
public final class TokenPolicy {
    private static final Map<String, Integer> KEY_REFUSALS = Map.of("invalid_key", 401, "key_revoked", 401, "key_unknown", 401);

    private TokenPolicy() {
    }

    public static boolean shouldHold(String code, int status) {
        return (status == 401 || status == 403) && KEY_REFUSALS.containsKey(code);
    }

    public static boolean forbidsRenewal(String hint) {
        return hint != null && KEY_REFUSALS.containsKey(hint);
    }

    public static boolean isStatusBound(String hint) {
        return KEY_REFUSALS.containsKey(hint);
    }

    public static boolean matchesStatus(String hint, int status) {
        Integer bound = KEY_REFUSALS.get(hint);
        return bound != null && bound == status;
    }
}
