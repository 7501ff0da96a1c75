// Stand-in for an unidentified library role (the "loader" RecorderBridge's kind 10 keeps in webView; no member is
// used), under the name its callers use.
package z5;

public class d_2 {
}
