/*
 * Wires two Flutter message channels on a BinaryMessenger, one for toggle and one for isEnabled.
 * Both share one codec, created lazily on first use. A non-null api gets a ChannelHandler tagged 0
 * or 1 on each channel, and a null api clears both handlers.
 */
package unnamed;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import io.flutter.plugin.common.BasicMessageChannel;

import kotlin.Lazy;

import kotlin.jvm.internal.Intrinsics;

import wakelock.Outcome;

public final class WakelockPlusSetup {

    public static final Lazy codec = kotlin.LazyKt.lazy(() -> new SelectedValue(0));
    public static final WakelockPlusSetup INSTANCE = new WakelockPlusSetup();

    public static void setUp(WakelockPlusSetup wakelockPlusSetup, BinaryMessenger binaryMessenger, Outcome api) {
        // The getClass call throws a NullPointerException if no instance is passed.
        wakelockPlusSetup.getClass();
        Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");

        StringBuilder stringBuilder = new StringBuilder();

        // The builder has just been created empty, so no dot is inserted and both channel names
        // carry no suffix.
        if (stringBuilder.length() > 0) {
            stringBuilder.insert(0, ".");
        }
        BasicMessageChannel recorderBridge = new BasicMessageChannel(binaryMessenger, Helpers.concat("dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.toggle", stringBuilder.toString()), (MessageCodec) codec.getValue(), null);
        if (api != null) {
            recorderBridge.setMessageHandler(new ChannelHandler(api, 0));
        } else {
            recorderBridge.setMessageHandler(null);
        }
        BasicMessageChannel recorderBridge2 = new BasicMessageChannel(binaryMessenger, Helpers.concat("dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.isEnabled", stringBuilder.toString()), (MessageCodec) codec.getValue(), null);
        if (api != null) {
            recorderBridge2.setMessageHandler(new ChannelHandler(api, 1));
        } else {
            recorderBridge2.setMessageHandler(null);
        }
    }
}
