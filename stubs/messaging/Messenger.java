// Stand-in for the Flutter embedding's BinaryMessenger as a background engine's Dart runner hands it out, under the
// name its callers use (DispatchTask kind 5): the messenger of the real embedding stand-in.
package messaging;

public class Messenger {
    public final io.flutter.plugin.common.BinaryMessenger binary;

    public Messenger(io.flutter.plugin.common.BinaryMessenger binary) {
        this.binary = binary;
    }
}
