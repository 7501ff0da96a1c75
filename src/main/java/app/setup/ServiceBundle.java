/*
 * Immutable holder that passes a Context, a Config and a Logger together as one value.
 */
package app.setup;

import android.content.Context;

import logging.Logger;

import settings.Config;

public final class ServiceBundle {
    public final Context context;
    public final Config config;
    public final Logger logger;

    public ServiceBundle(Context context, Config config, Logger logger) {
        this.context = context;
        this.config = config;
        this.logger = logger;
    }
}
