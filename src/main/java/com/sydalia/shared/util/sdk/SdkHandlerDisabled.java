/*
 * Fallback handler the factory caches when a handler class fails to instantiate; its fixed codes
 * select its configuration.
 */
package com.sydalia.shared.util.sdk;

public class SdkHandlerDisabled extends SdkHandler {

    @Override
    protected String getSdkCode() {
        return "XX";
    }

    @Override
    protected String getProductCode() {
        return "IN";
    }

    @Override
    protected String getInstanceName() {
        return "None";
    }
}
