// Stand-in for Firebase Messaging's RequestDeduplicator, under the name its callers use: b = the requests in
// flight by key.
package o9;

public class h_2 {
    public final t.e_2 b = new t.e_2();
}
