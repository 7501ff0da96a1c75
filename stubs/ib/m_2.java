// Stand-in for the audio_service plugin's com.ryanheise.audioservice.MediaControl, under the name its callers use.
package ib;

public final class m_2 {
    public final String icon;
    public final String label;
    public final long action;
    public final l_2 customAction;

    public m_2(String icon, String label, long action, l_2 customAction) {
        this.icon = icon;
        this.label = label;
        this.action = action;
        this.customAction = customAction;
    }
}
