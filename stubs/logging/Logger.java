// Stand-in for the logger type app.setup.ServiceBundle carries (its real class is not known); callers only
// hold a reference to it.
package logging;

public class Logger {
}
