// Stand-in for a Flutter plugin's pending result DispatchTask kind 14 completes (library role not
// identified), under the name its callers use: deliver = success(value) on the wrapped Result.
package callbacks;

import io.flutter.plugin.common.MethodChannel;

public class ResultCallback {
    public final MethodChannel.Result result;

    public ResultCallback(MethodChannel.Result result) {
        this.result = result;
    }

    public void deliver(Object value) {
        result.success(value);
    }
}
