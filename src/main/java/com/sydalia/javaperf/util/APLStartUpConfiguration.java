/*
 * Startup configuration fixed to StartUpMode.APL that reports no properties of its own.
 */
package com.sydalia.javaperf.util;

import java.util.HashMap;
import java.util.Map;

public final class APLStartUpConfiguration extends StartUpConfiguration {

    private static final long serialVersionUID = 1L;

    public APLStartUpConfiguration() {
        super(StartUpMode.APL);
    }

    @Override
    public Map getProperties() {
        // A fresh empty map per call, so a caller's edits never reach later callers.
        return new HashMap();
    }
}
