// Stand-in for the library object ProviderHolder creates once per process (its real class is not known):
// only the no-argument constructor and the context field its callers use.
package providers;

import android.content.Context;

public class Provider {
    public Context context;

    public Provider() {
    }
}
