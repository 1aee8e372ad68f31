/*
 * Assigns each column reference a position number from the data dictionary, stored on its
 * LogicDataColumn. handleStartNode dispatches plain columns, ORDER BY items and star selections
 * (both SELECT * and table.*) by exact class. All of them look up a table or view in the shared
 * DictionaryHolder and read the column's position. A dictionary location of 0 means unset or
 * unresolved, so any later visit recomputes it. A -1 marks a star-expanded column that the table
 * does not have.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.resolveColumnsSettingScanners;

import com.sydalia.oracle.tuner.explain.entities.DictionaryHolder;
import com.sydalia.oracle.tuner.explain.entities.PreParseInfoHolder;
import com.sydalia.oracle.tuner.explain.entities.preparse.OracleColumn;
import com.sydalia.oracle.tuner.explain.entities.preparse.OracleColumnableObject;
import com.sydalia.oracle.tuner.explain.entities.preparse.OracleTable;
import com.sydalia.oracle.tuner.explain.entities.preparse.OracleView;
import com.sydalia.oracle.tuner.explain.entities.preparse.PreParseObject;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataColumn;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSelectedValue;
import com.sydalia.oracle.tuner.parser.logic.data.SelectedValueColumnData;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.Column;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.OrderBy;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValue;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueAll;
import com.sydalia.oracle.tuner.parser.sqlmodel.SelectedValueTableAll;
import com.sydalia.oracle.tuner.parser.sqlmodel.Table;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.util.Iterator;
import java.util.List;

public class ScannerSetColumnDictionaryLocation implements ScannerInterfaceStart {

    private final DictionaryHolder      m_dictionary;

    public ScannerSetColumnDictionaryLocation(DictionaryHolder dictionary) {
        m_dictionary = dictionary;
    }

    /**
     * Exact class comparison is used, so subclasses of Column, OrderBy or the two star selection
     * types are ignored.
     */
    @Override
    public void handleStartNode(ParserObject node) throws ParserException {
        if (node.getClass() == Column.class) {
            setDictionaryLocation((Column) node);
        }
        else if (node.getClass() == SelectedValueAll.class || node.getClass() == SelectedValueTableAll.class) {
            handleSelectedValue((SelectedValue) node);
        } else if (node.getClass() == OrderBy.class) {
            setDictionaryLocation((OrderBy) node);
        }
    }

    private void setDictionaryLocation(Column column) throws ParserException {
        LogicDataColumn logicDataColumn = (LogicDataColumn) column.getLogicData();
        setDictionaryLocation(logicDataColumn);
    }

    private void setDictionaryLocation(OrderBy orderby) throws ParserException {
        LogicDataColumn logicDataColumn = (LogicDataColumn) orderby.getLogicData();
        setDictionaryLocation(logicDataColumn);
    }

    /**
     * Resolves only when the column has exactly one source, that source is a non-remote
     * FromSimpleTable, and the table is present. Otherwise it stores 0.
     */
    private void setDictionaryLocation(LogicDataColumn logicDataColumn) throws ParserException {
        // A nonzero value means a previous visit already resolved the column, so the lookup is
        // skipped. A stored 0 is looked up again.
        if (logicDataColumn.getDictionaryLocation() != 0)
            return;

        int dictionaryLocation = 0;
        List<FromSimple> sources = logicDataColumn.getSources();
        if (sources != null && sources.size() == 1) {
            FromSimple from = sources.get(0);
            if (from.getClass() == FromSimpleTable.class) {
                FromSimpleTable fromSimpleTable = (FromSimpleTable) from;
                if (fromSimpleTable != null) {
                    Table table = fromSimpleTable.getTable();
                    if (!fromSimpleTable.isRemote() && table != null) {
                        // Throws ParserException when the dictionary object is neither a table nor
                        // a view, and this aborts the scan instead of storing 0.
                        OracleColumnableObject oco = getDictionaryTable(table);
                        String columnRealName = logicDataColumn.getColumnRealName();
                        // A name absent from the dictionary leaves dictionaryLocation at 0, not -1
                        // as in the star path.
                        OracleColumn c = oco.getColumn(columnRealName);
                        if (c != null)
                            dictionaryLocation = c.getPosition();
                    }
                }
            }
        }

        logicDataColumn.setDictionaryLocation(dictionaryLocation);
    }

    /**
     * Looks the object up by base table name, base schema name and schema name. The result is
     * accepted only when its class is exactly OracleTable or OracleView, and anything else is
     * logged at FINE severity and thrown.
     */
    private OracleColumnableObject getDictionaryTable(Table table) throws ParserException {
        PreParseInfoHolder dictionaryObjectFullInfo = m_dictionary.getObject(table.getBaseTableName(),
                table.getBaseSchemaName(), table.getSchemaName());
        PreParseObject dictionaryObject = null;
        if (dictionaryObjectFullInfo != null)
            dictionaryObject = dictionaryObjectFullInfo.getPreParseObj();
        if (dictionaryObject == null
                || (dictionaryObject.getClass() != OracleTable.class && dictionaryObject.getClass() != OracleView.class)) {
            TunerLoggerManager.getInstance().log(m_dictionary.getStatementInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE,
                    "getDictionaryTable: the object (" + table + ") is not a table or view");
            throw new ParserException("the object (" + table + ") is not a table or view", null);
        }

        return (OracleColumnableObject) dictionaryObject;

    }

    /**
     * Expands a star selection column by column. For table.* every column shares one source, so
     * the first lookup is reused. For a plain * the lookup is repeated per column, because columns
     * may come from different tables.
     */
    private void handleSelectedValue(SelectedValue selected) throws ParserException {
        LogicDataSelectedValue data = (LogicDataSelectedValue) selected.getLogicData();
        OracleColumnableObject dictionaryTable = null;
        boolean singleTable = selected.getClass() == SelectedValueTableAll.class;

        Iterator columns = data.getColumns().iterator();
        while (columns.hasNext()) {
            SelectedValueColumnData column = (SelectedValueColumnData) columns.next();

            // Looks up again while nothing has been found yet, or on every column when the
            // selection is not table-specific.
            if (dictionaryTable == null || !singleTable)
                dictionaryTable = getDictionaryTable(column);

            // A column without a single local table source ends the whole method. Columns after it
            // keep whatever location they already had.
            if (dictionaryTable == null)
                return;
            // View columns get 0 and are skipped, so no position is read from a view.
            if (dictionaryTable.getClass() == OracleView.class) {
                column.getColumnLogic().setDictionaryLocation(0);
                continue;
            }

            String columnName = column.getColumnLogic().getColumnRealName();
            // A missing real name is logged and stops processing of the remaining columns.
            if (columnName == null) {
                TunerLoggerManager.getInstance().log(m_dictionary.getStatementInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE,
                        "did not found in dictionary the column: " + column.getColumnName());
                return;
            }

            OracleColumn oColumn = dictionaryTable.getColumn(columnName);
            if (oColumn == null) {
                column.getColumnLogic().setDictionaryLocation(-1);
            } else {
                column.getColumnLogic().setDictionaryLocation(oColumn.getPosition());
            }
        }
    }

    /**
     * Returns null rather than throwing when the source is absent, ambiguous (not exactly one),
     * not a FromSimpleTable, or remote. Only a table whose dictionary object is not a table or
     * view throws, via the Table overload.
     */
    private OracleColumnableObject getDictionaryTable(SelectedValueColumnData column) throws ParserException {
        List<FromSimple> sources = column.getColumnLogic().getSources();

        if (sources == null)
            return null;
        if (sources.size() != 1)
            return null;
        FromSimple fSimple = sources.get(0);
        if (fSimple == null)
            return null;
        if (fSimple.getClass() != FromSimpleTable.class)
            return null;
        if (((FromSimpleTable) fSimple).isRemote())
            return null;
        Table table = ((FromSimpleTable) fSimple).getTable();
        return getDictionaryTable(table);
    }

}
