/*
 * Copies the current offset of each column, bind variable, star selection, simple table and table
 * hint into its logic data as the original offset. A simple table also gets an original length.
 * Nodes are matched by their exact class, so subclasses and other node types are ignored. Each
 * node is handled on its own, and no state is kept between calls.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.expandScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataBindVariable;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataColumn;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataFromSimple;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataHintTable;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSelectedValue;
import com.sydalia.oracle.tuner.parser.logic.data.SelectedValueColumnData;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBindVariable;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.HintSpecTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValue;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueAll;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueTableAll;

import java.util.Iterator;

/**
 * Saves the original offsets of columns, bind variables, tables and hints.
 * 
 */
public class ScannerSetPreviousOffset implements ScannerInterfaceStart {

    /**
     * See base definition.
     */
    @Override
    public void handleStartNode(ParserObject node) throws ParserException {
        if (node.getClass() == Column.class) {
            Column column = (Column) node;
            LogicDataColumn columnInfo = (LogicDataColumn) column.getLogicDataAlways();
            // The offset is read from the node itself, so this has to run before anything moves
            // the node if the saved value is to be the starting position.
            columnInfo.setOriginalOffset(column.getOffset());
        } else if (node.getClass() == ExpressionBindVariable.class) {
            ExpressionBindVariable bindVar = (ExpressionBindVariable) node;
            LogicDataBindVariable bvInfo = (LogicDataBindVariable) bindVar.getLogicDataAlways();
            bvInfo.setOriginalOffset(bindVar.getOffset());
        } else if ((node.getClass() == SelectedValueAll.class) || (node.getClass() == SelectedValueTableAll.class)) {
            SelectedValue selectedValue = (SelectedValue) node;
            LogicDataSelectedValue sInfo = (LogicDataSelectedValue) selectedValue.getLogicDataAlways();
            // Both star forms keep their expanded columns in the selected value's logic data; the
            // raw iterator yields Object entries.
            Iterator sColumnsList = sInfo.getColumns().iterator();
            while (sColumnsList.hasNext()) {
                Object curr = sColumnsList.next();
                // Entries of any other class in the list are skipped without error.
                if (curr.getClass() == SelectedValueColumnData.class) {
                    LogicDataColumn logic = ((SelectedValueColumnData) curr).getColumnLogic();
                    // Each column expanded from the star gets the star's own offset, so all
                    // columns of one star share a single value.
                    logic.setOriginalOffset(selectedValue.getOffset());
                }
            }
        } else if (node.getClass().equals(FromSimpleTable.class)) {
            FromSimpleTable fromSimple = (FromSimpleTable) node;
            LogicDataFromSimple fromSimpleInfo = (LogicDataFromSimple) fromSimple.getLogicDataAlways();
            int pos = fromSimple.getOffset();
            fromSimpleInfo.setOriginalOffset(pos);
            // The length is the character count of getTableName(), so a table named EMP gives an
            // original length of 3.
            fromSimpleInfo.setOriginalLength(fromSimple.getTable().getTableName().length());
        } else if (node.getClass().equals(HintSpecTable.class)) {
            HintSpecTable hintTable = (HintSpecTable) node;
            LogicDataHintTable logicHint = (LogicDataHintTable) hintTable.getLogicDataAlways();
            int pos = hintTable.getOffset();
            logicHint.setOriginalOffset(pos);
        }
    }

}
