// Stand-in for Firebase's com.google.firebase.FirebaseApp, under the name its callers use: a = checkNotDeleted,
// b = name, c = options (c.b = applicationId); statics j = the apps lock, k = the apps by name,
// e(context) = initializeApp, b() = getInstance (the default app).
package t8;

public class f_2 {
    public static final Object j = new Object();
    public static final java.util.Map<String, f_2> k = new java.util.LinkedHashMap<>();

    public static f_2 e(android.content.Context context) {
        synchronized (j) {
            f_2 app = k.get("[DEFAULT]");
            if (app == null) {
                app = new f_2("[DEFAULT]", new Options(context.getPackageName()));
                app.context = context.getApplicationContext();
                k.put("[DEFAULT]", app);
            }
            return app;
        }
    }

    public static f_2 b() {
        synchronized (j) {
            f_2 app = k.get("[DEFAULT]");
            if (app == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
            }
            return app;
        }
    }

    public android.content.Context context;
    public final String b;
    public final Options c;

    public static class Options {
        public final String b;

        public Options(String applicationId) {
            this.b = applicationId;
        }
    }

    public f_2(String name, Options options) {
        this.b = name;
        this.c = options;
    }

    public void a() {
    }
}
