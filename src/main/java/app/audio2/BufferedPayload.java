package app.audio2;

import app.util.AppUtils;

/**
 * Declares no members; all behaviour is inherited from AppUtils.
 */
public final class BufferedPayload extends AppUtils {
}
