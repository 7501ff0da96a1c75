// Stand-in for the audio_service plugin's AudioServicePlugin.MethodInvocation, under the name its callers use:
// a call kept until the Dart handler takes calls.
package ib;

import io.flutter.plugin.common.MethodChannel;

public final class j_2 {
    public final String method;
    public final Object arguments;
    public final MethodChannel.Result result;

    public j_2(String method, Object arguments, MethodChannel.Result result) {
        this.method = method;
        this.arguments = arguments;
        this.result = result;
    }
}
