/*
 * Holds one replaceable process-wide loader, starting as DefaultNativeLibraryLoader; setInstance
 * swaps it, and subclasses supply loadLibrary and the handling of link failures.
 */
package com.sydalia.javaperf.util;

public abstract class NativeLibraryLoader {
    public static NativeLibraryLoader getInstance() {
        return instance;
    }

    public static void setInstance(NativeLibraryLoader instance) {
        NativeLibraryLoader.instance = instance;
    }

    protected NativeLibraryLoader() {
    }

    public abstract void loadLibrary(String libraryName) throws UnsatisfiedLinkError;

    public abstract void processUnsatisfiedLinkError(String libraryName, UnsatisfiedLinkError error);

    private static NativeLibraryLoader instance = new DefaultNativeLibraryLoader();
}
