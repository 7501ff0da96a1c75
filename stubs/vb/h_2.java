// Stand-in for the Flutter embedding's loader settings as the log role checks them (only its presence is read),
// under the name its callers use.
package vb;

public class h_2 {
}
