// Stand-in for a background_downloader state value DispatchTask kind 5 reads from its static holder (library role
// not identified), under the name its callers use.
package state;

public class StateSnapshot {
}
