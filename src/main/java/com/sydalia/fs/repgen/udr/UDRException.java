/*
 * Report-generation exception that carries a resource id and, with the four-argument constructor,
 * parallel arrays of parameter names and values; the two-argument constructor leaves both arrays
 * null.
 */
package com.sydalia.fs.repgen.udr;

import com.sydalia.fs.repgen.RepGenException;

public class UDRException extends RepGenException {
    private String resouceId;
    private String[] paramName;
    private String[] paramValue;

    public UDRException(String resourceId, String message) {
        super(message);
        resouceId = resourceId;
    }

    public UDRException(String resourceId, String message, String[] name,
            String[] value) {
        super(message);
        resouceId = resourceId;
        // The arrays are kept by reference, so later changes by the caller show through the
        // getters.
        paramName = name;
        paramValue = value;
    }

    public String getResourceId() {
        return resouceId;
    }

    public String[] getParamName() {
        return paramName;
    }

    public String[] getParamValue() {
        return paramValue;
    }
}
