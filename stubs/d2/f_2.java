// Stand-in for datatransport's TransportScheduleCallback, under the name its callers use: a = onSchedule, told null
// once the event is scheduled, or the error that stopped it (app.zenbenex.TaskRunnable's transport constructor).
package d2;

public interface f_2 {
    void a(Exception error);
}
