/*
 * Loads the native library "app" when the class is first initialised and exposes three static
 * native methods that return strings computed in native code.
 */
package com.elretia.commonlibrary.safety;

public class NativeSet {
    static {
        System.loadLibrary("app");
    }

    public static native String getSecretKey();
    public static native String getPrivateKey();
    public static native String getHost();
}
