// Stand-in for Glance's GlanceAppWidgetManager preference key, under the name its callers use: PROVIDER_NAMES =
// the string-set key "list::Providers" of the installed widget receivers.
package app.prefs;

public final class PreferenceKeys {
    public static final f1.d_2 PROVIDER_NAMES = new f1.d_2("list::Providers");

    private PreferenceKeys() {
    }
}
