// Stand-in for Firebase's com.google.firebase.FirebaseApp, under the name its callers use: a = checkNotDeleted,
// b = name, c = options (c.b = applicationId).
package t8;

public class f_2 {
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
