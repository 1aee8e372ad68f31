package com.sydalia.infra.actionitem.core;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ObjectsTable;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.PrintStream;

/**
 * Describe Action Item status
 *
 */
public class ActionItemStatus extends Code {
    public static final ActionItemStatus DONE = new ActionItemStatus("DONE");
    public static final ActionItemStatus ERROR = new ActionItemStatus("ERROR");
    public static final ActionItemStatus WAIT = new ActionItemStatus("WAIT");

    private static ObjectsTable<ActionItemStatus> m_types = null;

    /*
     * api
     */

    /**
     * Print filter SELECT (in the GUI format) of all existing types
     *
     * @param out
     *            the stream to print the SELECT to
     * @param language
     *            the language to print the strings in
     * @throws PssInternalException
     *             in case of a general failure
     */
    public static void printFilter(PrintStream out, UiLanguage language) throws PssInternalException {
        // WAIT appears twice: it is the default selection and also the first listed option after
        // ALL.
        Code.printRowset(null, out, language, WAIT, ALL, WAIT, ERROR, DONE);
    }

    /**
     * Produce the type object based on given code value. case insensitive
     *
     * @param codeValue
     *            code value
     * @return type object
     * @throws PssInternalException
     *             in case when bad value has been given or of a general failure
     */
    public static ActionItemStatus produce(String codeValue) throws PssInternalException {
        // Lazily built table. It is assigned only after being filled, so no reader sees a partial
        // table.
        if (m_types == null) {
            ObjectsTable<ActionItemStatus> types = new ObjectsTable<ActionItemStatus>();
            types.addType(DONE);
            types.addType(ERROR);
            types.addType(WAIT);
            m_types = types;
        }

        // The code is upper-cased first, so lookup ignores case, for example "done" gives DONE.
        return m_types.get(EnhancedString.upper(codeValue));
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
    private ActionItemStatus(String codeValue) {
        super(codeValue);
    }

    @Override
    protected String getResourceTextPrefix() {
        // Display text key is this prefix plus the code, for example IN_ACTION_ITEM_STATUS_WAIT.
        return "IN_ACTION_ITEM_STATUS_";
    }
}
