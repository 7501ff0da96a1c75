package app.util;

import android.content.Context;

import providers.Provider;

public final class ProviderHolder {
    public static final ProviderHolder INSTANCE;
    public Provider provider;

    static {
        ProviderHolder providerHolder = new ProviderHolder();
        providerHolder.provider = null;
        INSTANCE = providerHolder;
    }

    /**
     * Lazily creates one shared Provider under the holder's lock. Only the first caller's context
     * is used; later callers get that same instance.
     */
    public static Provider getProvider(Context context) {
        ProviderHolder providerHolder = INSTANCE;
        synchronized (providerHolder) {
            if (providerHolder.provider == null) {
                // The application context is kept when there is one, so a passed-in Activity is
                // not retained.
                if (context.getApplicationContext() != null) {
                    context = context.getApplicationContext();
                }
                Provider provider = new Provider();
                provider.context = context;
                providerHolder.provider = provider;
            }
            return providerHolder.provider;
        }
    }
}
