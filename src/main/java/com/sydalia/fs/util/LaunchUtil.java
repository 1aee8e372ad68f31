package com.sydalia.fs.util;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Helper Class to Access Reg Element for GENERATE_LINK.  Expects GENERATE_LINK
 * to be a boolean.  Defaults to true.
 *
 */
public class LaunchUtil {
    /**
     * GENERATE_LINK is read as a boolean. A missing or unreadable entry gives true.
     */
    private static final RegistryElement launchElement =
                        new RegistryElement("/registry/products/foresight/focalpoint/GENERATE_LINK");
    public static boolean getLaunchFlag() {
        return launchElement.getBoolean(true);
    }
    public static void setLaunchFlag(boolean isLaunch) throws PssInternalException {
        launchElement.setBoolean(isLaunch);
    }

}
