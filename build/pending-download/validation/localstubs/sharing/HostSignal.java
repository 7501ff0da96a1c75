// PRIVATE local stand-in (validation tree only)
package sharing;
public enum HostSignal { DOWNLOAD_OK }
