// Stand-in for androidx.exifinterface's ExifInterface.ByteOrderedDataInputStream, under the name its callers
// use; reads pass through to the wrapped stream.
package h1;

import java.io.FilterInputStream;
import java.io.InputStream;

public class b_2 extends FilterInputStream {
    public b_2(InputStream in) {
        super(in);
    }
}
