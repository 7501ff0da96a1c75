// Stand-in for a library holder whose content DispatchTask reads (a job state in kind 25, an audio renderer in kind
// 13; library roles not identified), under the name its callers use.
package reader;

public class BundleReader {
    public Object content;
}
