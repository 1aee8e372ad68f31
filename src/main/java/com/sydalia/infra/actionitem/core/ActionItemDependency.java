package com.sydalia.infra.actionitem.core;

import com.sydalia.shared.util.collection.Code;

/**
 * Action Item dependency we have on products requirements
 *
 */
public class ActionItemDependency extends Code {
    /**
     * Codes are the strings "false" and "true", meaning without and with a product requirement
     * dependency.
     */
    public static final ActionItemDependency BASIC = new ActionItemDependency("false");
    public static final ActionItemDependency DEPENDENCY = new ActionItemDependency("true");

    /*
     * private methods
     */

    /**
     * Create object. This is static factory.
     *
     * @param codeValue
     *            code value
     */
    private ActionItemDependency(String codeValue) {
        // Private constructor, so BASIC and DEPENDENCY are the only instances.
        super(codeValue);
    }
}
