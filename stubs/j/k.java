// Stand-in for AndroidX activity's ReportFullyDrawnExecutor, under the name its callers use: t = the runnable
// waiting to run.
package j;

public class k {
    public Runnable t;
}
