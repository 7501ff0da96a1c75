// Stand-in for share_plus's ShareSuccessManager, under the name its callers use: s = the pending share call,
// t = whether it has been answered.
package qb;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.atomic.AtomicBoolean;

public final class b_2 {
    public MethodChannel.Result s;
    public final AtomicBoolean t = new AtomicBoolean(true);
}
