// Stand-in for AndroidX Room's InvalidationTracker as its observer notification reads it, under the name its callers
// use: c = the registered observers (observer -> wrapper), d = the lock they are copied under.
package k4;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class g_2 {
    public final Map<Object, m_2> c = new LinkedHashMap<>();
    public final ReentrantLock d = new ReentrantLock();
}
