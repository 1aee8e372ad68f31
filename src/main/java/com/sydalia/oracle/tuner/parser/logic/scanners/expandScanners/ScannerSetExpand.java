/*
 * Marks the logic data of columns, of the columns produced by a table star selection, and of
 * simple FROM tables as expanded. Each node is matched by its exact class, so subclasses of these
 * three classes and all other nodes leave the logic data unchanged. Simple tables are the one case
 * with a choice: a SYS table whose name starts with v$, x$ or v_$ is marked not expanded, and
 * every other table is marked expanded.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.expandScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataColumn;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataFromSimple;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSelectedValue;
import com.sydalia.oracle.tuner.parser.logic.data.SelectedValueColumnData;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueTableAll;
import com.sydalia.oracle.tuner.parser.sqlmodel.Table;

import java.util.Iterator;
import java.util.Locale;

public class ScannerSetExpand implements ScannerInterfaceStart {

    /**
     * See base definition
     */
    @Override
    public void handleStartNode(ParserObject node) throws ParserException {
        if (node.getClass() == Column.class) {
            Column column = (Column) node;
            // The logic data is cast to LogicDataColumn, so a column carrying logic data of
            // another type fails here with a ClassCastException.
            LogicDataColumn columnInfo = (LogicDataColumn) column.getLogicDataAlways();
            columnInfo.setExpanded(true);
        } else if (node.getClass() == SelectedValueTableAll.class) {
            SelectedValueTableAll svta = (SelectedValueTableAll) node;
            LogicDataSelectedValue starInfo = (LogicDataSelectedValue) svta.getLogicDataAlways();
            // The raw iterator casts every entry to SelectedValueColumnData, so the star's column
            // list must hold only that type.
            Iterator it = starInfo.getColumns().iterator();
            while (it.hasNext()) {
                SelectedValueColumnData c = (SelectedValueColumnData) it.next();
                LogicDataColumn columnInfo = c.getColumnLogic();
                columnInfo.setExpanded(true);
            }
        } else if (node.getClass().equals(FromSimpleTable.class)) {
            FromSimpleTable fromSimple = (FromSimpleTable) node;
            Table t = fromSimple.getTable();
            LogicDataFromSimple fromSimpleInfo = (LogicDataFromSimple) fromSimple.getLogicDataAlways();
            
            // SYS tables starting with v$, x$ or v_$ are not expanded
            if (t.getUsedSchemaName().equalsIgnoreCase("sys")) {
                // Lowercasing with Locale.ENGLISH makes the prefix checks ignore case and keeps
                // the default locale from changing them; for example SYS.V$SESSION becomes
                // v$session and is not expanded, while SYS.DUAL becomes dual and is expanded.
                String tableName = t.getBaseTableName().toLowerCase(Locale.ENGLISH);
                if ((!tableName.startsWith("v$"))
                        && (!tableName.startsWith("x$"))
                        && (!tableName.startsWith("v_$"))) {
                    fromSimpleInfo.setExpanded(true);
                }
                else {
                    // False is set explicitly rather than left alone, so a flag set earlier on
                    // this logic data is overwritten.
                    fromSimpleInfo.setExpanded(false);
                }
            }
            else {
                fromSimpleInfo.setExpanded(true);
            }
        }
    }

}
