// Stand-in for androidx.core's FileProvider.getUriForFile, under the name its callers use: a content URI of the
// given authority naming the file's path.
package fileprovider;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public final class UriProvider {
    private UriProvider() {
    }

    public static Uri getUri(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
    }
}
