// PRIVATE local stand-in (validation tree only)
package app.zenbenex;
public interface DownloadObserver { void onFailure(DownloadResult r); void onStop(DownloadProgress p); }
