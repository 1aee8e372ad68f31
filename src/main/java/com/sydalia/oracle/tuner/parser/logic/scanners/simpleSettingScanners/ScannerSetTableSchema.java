/*
 * Gives table references written without a schema the user name passed at construction as their
 * schema in use.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.Table;

public final class ScannerSetTableSchema implements ScannerInterfaceStart {

    private final String m_user;

    public ScannerSetTableSchema(String user) {
        m_user = user;
    }


    public final void handleStartNode(ParserObject node) throws ParserException {
        // Exact class test, so subclasses of Table are left untouched.
        if (node.getClass() != Table.class) return;
        Table table = (Table) node;
        // Tables that name a schema keep it; for the rest only the used schema is set, and the
        // written schema stays null.
        if (table.getSchemaName() == null) {
            table.setUsedSchemaName(m_user);
        }
    }
}
