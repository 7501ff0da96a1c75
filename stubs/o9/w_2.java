// Stand-in for Firebase Messaging's TopicsStore, under the name its callers use: a = its queue of pending topic
// operations (a SharedPreferencesQueue; MediaShareApiHandler.createQueue builds it), b = the weak reference that
// keeps one store per process.
package o9;

import java.lang.ref.WeakReference;

public class w_2 {
    public static WeakReference b;
    public Object a;
}
