// Stand-in for the Flutter embedding's MethodChannel as background_downloader opens its callbacks channel on a
// background engine (DispatchTask kinds 5/15), under the name its callers use: invoke = invokeMethod.
package channel;

import io.flutter.plugin.common.MethodChannel;

import messaging.Messenger;

public class DeviceInfo {
    public final MethodChannel channel;

    public DeviceInfo(Messenger messenger, String name) {
        this.channel = new MethodChannel(messenger.binary, name);
    }

    public void invoke(String method, Object arguments, MethodChannel.Result result) {
        channel.invokeMethod(method, arguments, result);
    }
}
