// Stand-in for Firebase's HeartBeatInfo.HeartBeat code lookup, under the name its callers use: b = getCode
// (the ordinal-based type 1..3 maps to the codes 0, 1 and 2).
package e1;

public final class i_2 {
    private i_2() {
    }

    public static int b(int type) {
        return type - 1;
    }
}
