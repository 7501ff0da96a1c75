// Stand-in for an unidentified library role (the "settings" RecorderBridge's kind 10 keeps in token; no member is
// used), under the name its callers use.
package s5;

public class f_2 {
}
