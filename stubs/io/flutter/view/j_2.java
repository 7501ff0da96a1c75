// Stand-in for the Flutter embedding's AccessibilityBridge.StringAttribute, under the name its callers use:
// a = start, b = end, c = type (R8-unboxed enum: 1 = SPELLOUT, 2 = LOCALE).
package io.flutter.view;

public class j_2 {
    public int a;
    public int b;
    public int c;
}
