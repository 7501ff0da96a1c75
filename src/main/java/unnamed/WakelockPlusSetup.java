package unnamed;

import messaging.CancelToken;
import messaging.ChannelCodec;

import recorder.RecorderBridge;

import runtime.LazyValue;

import checks.ParameterChecks;

import wakelock.Outcome;

public final class WakelockPlusSetup {

    public static final LazyValue codec = stdlib.ArrayHelper.lazy(new ValueSupplier(0));
    public static final WakelockPlusSetup INSTANCE = new WakelockPlusSetup();

    /**
     * Registers toggle and isEnabled handlers on binaryMessenger, with handler 0 for toggle and 1
     * for isEnabled; a null api clears both handlers instead.
     */
    public static void setUp(WakelockPlusSetup wakelockPlusSetup, CancelToken binaryMessenger, Outcome api) {
        // Throws NullPointerException when the receiver is null.
        wakelockPlusSetup.getClass();
        ParameterChecks.checkNotNull(binaryMessenger, "binaryMessenger");

        StringBuilder stringBuilder = new StringBuilder();

        // The builder is always empty here, so no dot is added and both channel names are used
        // unchanged.
        if (stringBuilder.length() > 0) {
            stringBuilder.insert(0, ".");
        }
        RecorderBridge recorderBridge = new RecorderBridge(binaryMessenger, Helpers.concat("dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.toggle", stringBuilder.toString()), (ChannelCodec) codec.getValue(), null);
        if (api != null) {
            recorderBridge.setHandler(new ChannelHandler(api, 0));
        } else {
            recorderBridge.setHandler(null);
        }
        RecorderBridge recorderBridge2 = new RecorderBridge(binaryMessenger, Helpers.concat("dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.isEnabled", stringBuilder.toString()), (ChannelCodec) codec.getValue(), null);
        if (api != null) {
            recorderBridge2.setHandler(new ChannelHandler(api, 1));
        } else {
            recorderBridge2.setHandler(null);
        }
    }
}
