package com.sydalia.fs.util;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Raised when checking or refreshing the report manager tables fails; carries the underlying
 * retriever or parse error when there is one.
 */
public class TablesRefreshException extends PssInternalException {

    // a constructor which takes error string as a parameter
    public TablesRefreshException(String message) {
        super(message);
    }

    // a constructor which takes the error string and the cause as parameters
    public TablesRefreshException(String message, Throwable cause) {
        super(message, cause);
    }
}
