/*
 * Checked exception carrying a numeric code alongside its message for copy-operation failures.
 */
package com.sydalia.javaperf.ui.util;

public class CopyException extends Exception{
    private int _code;
    CopyException(int code, String msg) {
        super(msg);
        _code = code;
    }
    public int getCode() {
        return _code;
    }
}
