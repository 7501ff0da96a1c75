// Stand-in for wakelock_plus's pigeon interface WakelockPlusApi, under the name its callers use.
package wakelock;

import unnamed.IsEnabledMessage;
import unnamed.ToggleMessage;

public interface Outcome {
    void toggle(ToggleMessage message);

    IsEnabledMessage isEnabled();
}
