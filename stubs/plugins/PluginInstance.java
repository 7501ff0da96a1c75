// Stand-in for a Flutter plugin's attached instances as DispatchTask kinds 14/15 reach them (library role not
// identified), under the name its callers use: instances = the attached plugins, channel = each one's method
// channel, channelName = the channel's name.
package plugins;

import java.util.LinkedHashSet;

import channel.DeviceInfo;

public class PluginInstance {
    public static String channelName;
    public static final LinkedHashSet instances = new LinkedHashSet();

    public DeviceInfo channel;
}
