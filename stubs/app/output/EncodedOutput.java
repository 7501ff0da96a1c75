// Stand-in for the `record` plugin's encoder listener as its pass-through encoder reads it, under the name its
// callers use: session = the recording it belongs to, whose coordinator streams encoded bytes to Dart.
package app.output;

import app.zenbenex.media.DownloadCoordinator;

public class EncodedOutput {
    public final Session session;

    public EncodedOutput(Session session) {
        this.session = session;
    }

    public static class Session {
        public DownloadCoordinator coordinator;
    }
}
