/*
 * Base checked exception for upgrade failures; technical errors throw it directly.
 */
package com.sydalia.portal.portlets.upgrade;

public class UpgradeException extends Exception {

    public UpgradeException(String message, Throwable cause) {
        super(message, cause);
    }

    public UpgradeException(String message) {
        super(message);
    }
}
