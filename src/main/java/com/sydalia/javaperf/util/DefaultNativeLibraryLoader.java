package com.sydalia.javaperf.util;

public class DefaultNativeLibraryLoader extends NativeLibraryLoader {
    /**
     * Loads the native library with the given <code>name</code>.  In the
     * default implementation, this method delegates to the {@link
     * System#loadLibrary System.loadLibrary} method.  Subclasses may override
     * this method if necessary.
     *
     * @param name the name of the native library to be loaded
     */
    public void loadLibrary(String name) throws UnsatisfiedLinkError {
        try {
            System.loadLibrary(name);
        }
        catch (UnsatisfiedLinkError exception) {
            processUnsatisfiedLinkError(name, exception);
        }
    }

    /**
     * Process an <code>UnsatisfiedLinkError</code> thrown by
     * {@link java.lang.System#loadLibrary(String)},
     * by printing its stack trace and continuing.
     *
     * @param name the name of the native library to be loaded
     * @param unsatisfiedLinkError the <code>UnsatisfiedLinkError</code> from <code>System.loadLibrary(java.lang.String)</code>
     */
    public void processUnsatisfiedLinkError(String name, UnsatisfiedLinkError unsatisfiedLinkError) {
        // Only prints the trace, so loading carries on without the library.
        unsatisfiedLinkError.printStackTrace();
    }
}
