/*
 * Singleton whose read call is served by the "cpn" native library, loaded once when the class
 * initializes.
 */
package com.obbelor.contentprotection;

import android.content.Context;

public final class NativeRelease {

    public static final NativeRelease INSTANCE = new NativeRelease();

    private NativeRelease() { }

    public final native byte[] read(Context context);

    static {
        System.loadLibrary("cpn");
    }
}
