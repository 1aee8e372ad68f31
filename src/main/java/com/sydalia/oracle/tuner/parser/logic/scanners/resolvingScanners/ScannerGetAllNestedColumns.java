/*
 * Gathers every node whose class is exactly Column into one ModelList as the traversal visits
 * them. The list is built by handleStartNode and read through getColumns. It keeps growing across
 * calls for the life of the scanner.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.resolvingScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.ModelList;

public class ScannerGetAllNestedColumns implements ScannerInterfaceStart {

    private ModelList m_allColumns = new ModelList();

    public ModelList getColumns() {
        return m_allColumns;
    }

    public ScannerGetAllNestedColumns() {
    }

    @Override
    public void handleStartNode(ParserObject node) throws ParserException {
        // Subclasses of Column are not collected because the class must match exactly.
        if (node.getClass() == Column.class)
            m_allColumns.add(node);
       
    }

}
