// Stand-in for Firebase's HeartBeatInfo.HeartBeat code lookup, under the name its callers use: b = getCode
// (the ordinal-based type 1..3 maps to the codes 0, 1 and 2); c = the values of an R8-unboxed enum of n
// constants (its ordinals plus one), as audio_service's AudioProcessingState is read.
package e1;

public final class i_2 {
    private i_2() {
    }

    public static int b(int type) {
        return type - 1;
    }

    public static int[] c(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
