// Stand-in for AndroidX fragment's SpecialEffectsController.Operation, under the name its callers use:
// c = completeEffect(effect); the operation is complete when no effect is left.
package j1;

import java.util.ArrayList;
import java.util.List;

public class v0_2 {
    public final List<Object> effects = new ArrayList<>();
    public boolean complete;

    public void c(Object effect) {
        if (effects.remove(effect) && effects.isEmpty()) {
            complete = true;
        }
    }
}
