/*
 * Subtype for expected upgrade failures; the portlet catches it and shows its message.
 */
package com.sydalia.portal.portlets.upgrade;

public class UpgradeHandledException extends UpgradeException {

    public UpgradeHandledException(String message, Throwable cause) {
        super(message, cause);
    }

    public UpgradeHandledException(String message) {
        super(message);
    }
}
