/*
 * Defines the four origins an action item can have and turns a code string into one of them
 * through a table built on first use. Setup mode codes are registered as aliases: install and edit
 * mode resolve to INSTALL, and uninstall mode resolves to UNINSTALL. UPDATE is also registered as
 * the table's default.
 */
package com.sydalia.infra.actionitem.core;

import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ObjectsTable;

/**
 * Describe actions item origin type
 *
 */
public class ActionItemOrigin extends Code {
    public static final ActionItemOrigin INSTALL = new ActionItemOrigin("INSTALL");
    public static final ActionItemOrigin UNINSTALL = new ActionItemOrigin("UNINSTALL");
    public static final ActionItemOrigin IVP = new ActionItemOrigin("IVP");
    public static final ActionItemOrigin UPDATE = new ActionItemOrigin("UPDATE");

    /**
     * Null until the first call to produce, then reused for all later lookups.
     */
    private static ObjectsTable<ActionItemOrigin> m_types = null;

    /*
     * public methods
     */

    public static ActionItemOrigin produce(String value) throws PssInternalException {
        // The table is filled in a local variable and stored in m_types only after every entry has
        // been added.
        if (m_types == null) {
            ObjectsTable<ActionItemOrigin> types = new ObjectsTable<ActionItemOrigin>();
            types.addType(INSTALL);
            // For example, produce(FactorySetupMode.EDIT.getCode()) returns INSTALL, the same
            // object as for the install mode code.
            types.addTypeForAnotherCode(FactorySetupMode.INSTALL.getCode(), INSTALL);
            types.addTypeForAnotherCode(FactorySetupMode.EDIT.getCode(), INSTALL);
            types.addType(UNINSTALL);
            types.addTypeForAnotherCode(FactorySetupMode.UNINSTALL.getCode(), UNINSTALL);
            types.addType(IVP);
            types.addType(UPDATE);
            // UPDATE is registered both under its own code and as the default.
            types.addTypeDefault(UPDATE);
            m_types = types;
        }

        // The value is passed as given, without the upper-casing that ActionItemStatus.produce
        // applies before its lookup.
        return m_types.get(value);
    }

    /*
     * private methods
     */

    /**
     * Create new instance of this factory
     *
     * @param codeValue
     *            code value
     */
    private ActionItemOrigin(String codeValue) {
        super(codeValue);
    }

    @Override
    protected String getResourceTextPrefix() {
        return "IN_ACTION_ITEM_ORIGIN_";
    }
}
