// Stand-in for WorkManager's StartStopToken, under the name its callers use: a = the work's generational id.
package l5;

public class h_2 {
    public final s5.j_2 a;

    public h_2(s5.j_2 id) {
        this.a = id;
    }
}
