package com.sydalia.portal.portlets.upgrade;

/**
 * Actions that can be performed by the portlet
 */
public class ActionType {

    public static final int NO_ACTION          = 0;      // do nothing (except setting to this default if none else exists)
    public static final int EXECUTE_UPGRADE    = 1;
    /**
     * Values 2 to 5 are unused here; the JSP sends these numbers as the upgradeAction parameter.
     */
    public static final int CHANGE_SELECTED_ADAPTER = 6;
}
