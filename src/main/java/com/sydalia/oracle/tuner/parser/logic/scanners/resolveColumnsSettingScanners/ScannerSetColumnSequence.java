/*
 * Numbers every column reference in visit order and assigns each an instance id. The id comes from
 * a key made of its source's sequence, its subquery location sequence and its upper-cased name.
 * handleStartNode dispatches referral columns, star-expanded columns and column-valued ORDER BY
 * items, and all of them pass through updateColumn. The counter and the InstancesTable live on the
 * scanner instance, so numbering runs across the whole traversal, and a fresh scanner restarts at
 * 1.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.resolveColumnsSettingScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataColumn;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSelectedValue;
import com.sydalia.oracle.tuner.parser.logic.data.SelectedValueColumnData;
import com.sydalia.oracle.tuner.parser.logic.structures.InstancesTable;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceColumn;
import com.sydalia.oracle.tuner.parser.sqlmodel.OrderBy;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValue;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueAll;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueTableAll;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ScannerSetColumnSequence implements ScannerInterfaceStart {

    /**
     * Next sequence to hand out. It starts at 1 and grows by one per column, so the third column
     * visited gets 3.
     */
    private int                 m_sequence  = 1;
    private final InstancesTable m_instances = new InstancesTable();

    public ScannerSetColumnSequence() {
    }

    @Override
    public void handleStartNode(ParserObject node) throws ParserException {

        if (node.getClass() == Column.class) {
            // code to set instances while COLUMN sequence is set.
            handleColumn((InterfaceColumn) node);
        }
        else if (node.getClass() == SelectedValueAll.class || node.getClass() == SelectedValueTableAll.class) {
            handleSelectedValue((SelectedValue) node);
        } else if (node.getClass() == OrderBy.class) {
            handleNumericOrderByColumn((OrderBy) node);
        }

    }

    private void handleSelectedValue(SelectedValue selected) {
        LogicDataSelectedValue data = (LogicDataSelectedValue) selected.getLogicData();

        Iterator<SelectedValueColumnData> columns = data.getColumns().iterator();
        while (columns.hasNext()) {
            SelectedValueColumnData column = columns.next();
            LogicDataColumn columnData = column.getColumnLogic();
            updateColumn(columnData, column.getColumnName());
        }
    }

    private void handleColumn(InterfaceColumn column) throws ParserException {
        // Non-referral columns get neither a sequence nor an instance and do not advance the
        // counter.
        if (!column.isColumnReferral())
            return;
        LogicDataColumn data = (LogicDataColumn) column.getLogicDataAlways();
        updateColumn(data, column.getName());
    }
    
    private void handleNumericOrderByColumn(OrderBy obExp) throws ParserException {
        LogicData obLogic = obExp.getLogicDataAlways();
        // Only ORDER BY items whose logic is exactly LogicDataColumn are numbered. Other
        // expressions are skipped.
        if (obLogic.getClass() == LogicDataColumn.class) {
            LogicDataColumn data = (LogicDataColumn) obLogic;
            updateColumn(data, data.getColumnRealName());
        }
    }

    private void updateColumn(LogicDataColumn data, String backupName) {
        // The sequence is set before the instance check, so columns without exactly one source
        // still consume a number.
        updateSequence(data);
        updateInstance(data, backupName);
    }

    private void updateSequence(LogicData data) {
        data.setSequence(m_sequence);
        m_sequence++;
    }

    private void updateInstance(LogicDataColumn columnLogic, String backupName) {
        List<FromSimple> sources = columnLogic.getSources();
        if (sources == null)
            return;
        if (sources.size() != 1)
            return;
        FromSimple source = sources.get(0);

        int sourceSequence = source.getLogicData().getSequence();
        int subquerySecuence = columnLogic.getLocation().getLocationSequence();

        // columnExportedName may be null; fall back to the backup name
        String columnName = columnLogic.getColumnExportedName();
        if (columnName == null)
            columnName = backupName;
        
        // Example: source sequence 3, location sequence 2 and name "empno" give the key
        // "3.2.EMPNO". Because the left operand is already a String, the char '.' is appended as
        // text. Locale.ENGLISH keeps upper-casing independent of the default locale.
        String instanceName = (sourceSequence + "." + subquerySecuence + '.' + columnName.toUpperCase(Locale.ENGLISH));
        int instanceId = m_instances.addAndGetInstance(instanceName);
        columnLogic.setInstance(instanceId);
    }
}
