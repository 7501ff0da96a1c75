// Stand-in for the `record` Flutter plugin's permission result callback, under the name its callers use: a answers
// the waiting hasPermission call with whether RECORD_AUDIO was granted.
package u9;

public class a_2 {
    public final ec.i_2 result;

    public a_2(ec.i_2 result) {
        this.result = result;
    }

    public void a(boolean granted) {
        result.a(granted);
    }
}
