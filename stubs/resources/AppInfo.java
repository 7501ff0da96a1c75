// Stand-in for the library type that one closeQuietly overload of unnamed.Helpers takes (its real class is not
// known); callers only pass it on.
package resources;

public class AppInfo {
}
