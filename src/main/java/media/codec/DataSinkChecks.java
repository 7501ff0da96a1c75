/*
 * Holds one shared PlayCoreLogger tagged "DefaultDataSinkChecks".
 */
package media.codec;

import app.zenbenex.PlayCoreLogger;

public final class DataSinkChecks {
    public static final PlayCoreLogger logger = new PlayCoreLogger("DefaultDataSinkChecks", 3);
}
