/*
 * Builds the UpdateInstaller described by an update manifest. It reads the update-class child and
 * its type and name attributes, picks the installer class registered for that type in a shared
 * ClassesTable that is built on first use, and initializes the new instance with the name, the
 * optional parameters element and the update id.
 */
package com.sydalia.infra.update.core.install;

import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class FactoryUpdateInstaller {

    public static final String ELEMENT_CLASS = "update-class";

    public static final String ELEMENT_CLASS_NAME = "name";
    public static final String ELEMENT_CLASS_TYPE = "type";

    public static final String TYPE_PREDEFINED = "predefined";
    public static final String TYPE_ATTACHED = "attached";

    /**
     * Shared by all calls; stays null until the first produce call builds it through init.
     */
    private static ClassesTable<UpdateInstaller> m_table = null;

    public static UpdateInstaller produce(Element manifest, UpdateId updateId) throws PssInternalException {
        init();
        Element updateClass = XmlUtility.getChildMandatory(manifest, ELEMENT_CLASS);
        String type = XmlUtility.getAttributeMandatory(updateClass, ELEMENT_CLASS_TYPE);
        String name = XmlUtility.getAttributeMandatory(updateClass, ELEMENT_CLASS_NAME);
        // Unlike type and name, which are read through the mandatory helpers, parameters is
        // optional: JDOM's getChild returns null when the child is absent, and that null is passed
        // on to initalize.
        Element parameters = updateClass.getChild("parameters");

        // The type attribute selects the class, so a manifest with type="attached" yields an
        // UpdateInstallerAttached.
        UpdateInstaller installer = m_table.getClassInstance(type, true, false);
        installer.initalize(name, parameters, updateId);

        return installer;
    }

    private static void init() throws PssInternalException {
        if (m_table != null) {
            return;
        }

        // The table is filled in a local variable and only then assigned to m_table, so the early
        // return in init never sees a table with just one handler registered.
        ClassesTable<UpdateInstaller> table = new ClassesTable<UpdateInstaller>();
        table.addClassHandler(TYPE_ATTACHED, UpdateInstallerAttached.class);
        table.addClassHandler(TYPE_PREDEFINED, UpdateInstallerPredefined.class);

        m_table = table;
    }
}
