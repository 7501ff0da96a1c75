// Stand-in for AndroidX Room's InvalidationTracker.ObserverWrapper (an observer with the tables it watches), under
// the name its callers use.
package k4;

import java.util.Set;

public class m_2 {
    public final Set<String> tableNames;

    public m_2(Set<String> tableNames) {
        this.tableNames = tableNames;
    }
}
