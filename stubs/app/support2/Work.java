// Stand-in for a unit of work a dispatcher queues (DispatchTask kind 27; library role merged into app.support2; not
// identified), under the name its callers use.
package app.support2;

public class Work {
}
