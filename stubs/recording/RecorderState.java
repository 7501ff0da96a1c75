// Stand-in for the `record` plugin's RecordState, under the name its callers use: value = the number sent to Dart.
package recording;

public enum RecorderState {
    PAUSE(0), RECORD(1), STOP(2);

    public final int value;

    RecorderState(int value) {
        this.value = value;
    }
}
