/*
 * Copies the alias of each select list item onto its column's logic data, only when the item's
 * expression is exactly a Column.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataColumn;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueExpression;

/**
 * find columns that has alias, set LogicDataColumn columnAlias with the alias.
 *
 *
 */
public class ScannerSetColumnsAlias implements ScannerInterfaceStart {

    public ScannerSetColumnsAlias() {

    }

    @Override
    public void handleStartNode(final ParserObject node) throws ParserException {

        if (node.getClass() == SelectedValueExpression.class) {
            setAlias((SelectedValueExpression) node);
        }
    }

    private static void setAlias(final SelectedValueExpression selected) throws ParserException {
        // Exact class check: an item such as a + b or a function call gets no alias recorded on
        // its columns, and neither does an item whose expression is a subclass of Column.
        if (selected.getExpression().getClass() == Column.class) {
            final Column column = (Column) selected.getExpression();
            final LogicDataColumn logic = (LogicDataColumn) column.getLogicDataAlways();
            logic.setColumnAlias(selected.getAlias());
        }
    }
}
