// Stand-in for the `record` plugin's audio format (com.llfbandit.record.record.format.Format) as its encoders use
// it, under the name its callers use: createWriter = getContainer(path), the container writer for the output.
package app.analytics;

import app.writer.SampleWriter;

import java.io.IOException;

public interface Analytics {
    SampleWriter createWriter(String path) throws IOException;
}
