// Stand-in for androidx.exifinterface's ExifInterface.ByteOrderedDataOutputStream, under the name its callers
// use; writes pass through to the wrapped stream.
package h1;

import java.io.FilterOutputStream;
import java.io.OutputStream;

public class c_2 extends FilterOutputStream {
    public c_2(OutputStream out) {
        super(out);
    }
}
