// Stand-in for datatransport's TransportScheduleCallback, under the name its callers use (app.zenbenex.TaskRunnable's
// transport constructor takes it and keeps nothing of it).
package d2;

public interface f_2 {
}
