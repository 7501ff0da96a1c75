// Stand-in for the audio_service plugin's com.ryanheise.audioservice.CustomMediaAction, under the name its callers use.
package ib;

import java.util.Map;

public final class l_2 {
    public final String name;
    public final Map extras;

    public l_2(String name, Map extras) {
        this.name = name;
        this.extras = extras;
    }
}
