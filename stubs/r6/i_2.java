// Stand-in for datatransport's scheduling.jobscheduling.Uploader, under the name its callers use: c = the event
// store, i = the client health metrics store.
package r6;

public class i_2 {
    public final s6.d_2 c;
    public final s6.c_2 i;

    public i_2(s6.d_2 c, s6.c_2 i) {
        this.c = c;
        this.i = i;
    }
}
