// Stand-in for the Flutter embedding's AccessibilityBridge.LocaleStringAttribute, under the name its callers use:
// d = the locale tag.
package io.flutter.view;

public class h_2 extends j_2 {
    public String d;
}
