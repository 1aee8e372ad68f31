package com.sydalia.javaperf.trace;

/**
 * Defines the constants used by the trace facility.
 */
public abstract class TraceConstants {
    /**
     * Constant used as the product ID for the trace layer.
     */
    public static final String PRODUCT_ID = "PSJE";

    /**
     * Protected constructor to prevent instantiation.
     */
    protected TraceConstants() {

    }

}
