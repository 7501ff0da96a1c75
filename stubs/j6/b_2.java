// Stand-in for datatransport's CctTransportBackend, under the name its callers use: a = decorate(event), which adds
// the device's metadata to the event before it is stored.
package j6;

import android.os.Build;
import java.util.HashMap;

public class b_2 implements m6.f_2 {
    public l6.h_2 a(l6.h_2 event) {
        HashMap metadata = event.autoMetadata == null ? new HashMap() : new HashMap(event.autoMetadata);
        metadata.put("sdk-version", Build.VERSION.SDK_INT);
        metadata.put("model", Build.MODEL);
        metadata.put("manufacturer", Build.MANUFACTURER);
        return new l6.h_2(event.transportName, event.code, event.encodedPayload, event.eventMillis, event.uptimeMillis, metadata);
    }
}
