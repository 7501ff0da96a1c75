// Stand-in for androidx.concurrent.futures' CallbackToFutureAdapter.Resolver, under the name its callers use:
// c = attachCompleter.
package w;

public interface j_2 {
    Object c(i_2 completer);
}
