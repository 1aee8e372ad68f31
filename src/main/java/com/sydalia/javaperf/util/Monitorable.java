package com.sydalia.javaperf.util;

import java.util.Map;

/**
 * Monitorable is an interface for an object that provides statuses and
 * diagnostics.
 */
public interface Monitorable {
    /**
     * Resource status property
     */
    String STARTUP_TIME = "last-start-timestamp";
    String IS_ACTIVE = "is-active";

    /**
     * Status values.
     */
    String GREEN = "GREEN";
    String YELLOW = "YELLOW";
    String RED = "RED";

    Map getStatusInfo();

    Map getDiagnosticInfo();
}
