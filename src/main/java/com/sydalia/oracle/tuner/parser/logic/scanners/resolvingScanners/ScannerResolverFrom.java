/*
 * Resolves each simple FROM item into the column sources held by the unit logic that the resolver
 * returns from getRootSubQueryLogic. A table or view is looked up in the resolver's dictionary,
 * its base table and schema are recorded, and one source is added per dictionary column. A
 * subquery exposes its selected columns, taken from the first branch when it is a set operation,
 * and a collection source adds nothing. Any table FROM whose name matches a WITH subquery known to
 * the resolver is also registered on that WITH's logic data as a reference.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.resolvingScanners;

import com.sydalia.oracle.tuner.explain.entities.PreParseInfoHolder;
import com.sydalia.oracle.tuner.explain.entities.preparse.OracleColumn;
import com.sydalia.oracle.tuner.explain.entities.preparse.OracleColumnableObject;
import com.sydalia.oracle.tuner.explain.entities.preparse.OracleTable;
import com.sydalia.oracle.tuner.explain.entities.preparse.OracleView;
import com.sydalia.oracle.tuner.explain.entities.preparse.PreParseObject;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.ColumnSource;
import com.sydalia.oracle.tuner.parser.logic.ColumnsSources;
import com.sydalia.oracle.tuner.parser.logic.HierarchialResolver;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataBaseUnit;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataFromSimple;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSubQuery;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSubQueryWith;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleCollection;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSubQuery;
import com.sydalia.oracle.tuner.parser.sqlmodel.SetsOperations;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQuery;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQueryWith;
import com.sydalia.oracle.tuner.parser.sqlmodel.Table;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.util.Iterator;

/**
 * set the LogicDataBaseUnit columns structure
 *
 */
public class ScannerResolverFrom implements ScannerInterfaceStart {

    /**
     * Supplies the dictionary, the unit logic being filled, the view indication and the WITH
     * lookup; the scanner keeps no state of its own beyond this.
     */
    private final HierarchialResolver m_resolver;

    public ScannerResolverFrom(final HierarchialResolver resolver) {
        m_resolver = resolver;
    }

    @Override
    public void handleStartNode(final ParserObject node) throws ParserException {

        // Only FromSimple nodes are handled; columns are added before the WITH check, so an
        // unsupported FROM type throws before any WITH reference is recorded.
        if (node instanceof FromSimple) {
            final FromSimple simple = (FromSimple) node;
            final LogicDataBaseUnit mySubQueryLogic = m_resolver.getRootSubQueryLogic();
            addToFromColumns(simple, mySubQueryLogic);
            handleWithReference(simple);
        }
    }

    private void addToFromColumns(final FromSimple simple, final LogicDataBaseUnit logic) throws ParserException {

        final ColumnsSources mySources = logic.getFromColumns();
        // Dispatch compares exact classes, so a subclass of any of the three handled types falls
        // into the else branch, is logged at FINE level and fails the scan with a ParserException.
        if (simple.getClass() == FromSimpleTable.class) {
            handleSimpleTable((FromSimpleTable) simple, mySources);
        } else if (simple.getClass() == FromSubQuery.class) {
            handleSubQuery((FromSubQuery) simple, mySources);
        } else if (simple.getClass() == FromSimpleCollection.class) {
            handleCollectionTable((FromSimpleCollection) simple, mySources);
        } else {
            TunerLoggerManager.getInstance().log(m_resolver.getDictionary().getStatementInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE,
                    "addToFromColumns: from type (" + simple.getClass() + ") not handled yet");
            throw new ParserException("from type (" + simple.getClass() + ") not handled yet", null);
        }

    }

    private void handleSimpleTable(final FromSimpleTable fromTable, final ColumnsSources mySources) {

        // isOk ends false for a remote table, a name missing from the dictionary, or an object
        // that is neither table nor view; each case is logged and then handled by the fallback at
        // the end.
        boolean isOk = true;
        final boolean isRemote = fromTable.isRemote();
        final Table table = fromTable.getTable();
        if (isRemote) {
            TunerLoggerManager.getInstance().log(m_resolver.getDictionary().getStatementInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINER,
                    "table (" + table + ") is remote object and can't be resolved");
            isOk = false;
        } else {
            // Lookup uses the stripped table name together with the schema as used and its
            // stripped form; a null holder and a holder without a pre-parse object are both
            // treated as not found.
            final PreParseInfoHolder dictionaryObjectFullInfo = m_resolver.getDictionary().getObject(table.getStrippedTableName(),
                    table.getUsedSchemaName(), table.getStrippedSchemaName());
            PreParseObject dictionaryObject = null;
            if (dictionaryObjectFullInfo != null) {
                dictionaryObject = dictionaryObjectFullInfo.getPreParseObj();
            }

            if (dictionaryObject == null) {
                TunerLoggerManager.getInstance().log(m_resolver.getDictionary().getStatementInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE,
                        "table (" + table + ") not found in dictionary");
                isOk = false;
            } else {
                if ((dictionaryObject.getClass() == OracleTable.class) || (dictionaryObject.getClass() == OracleView.class)) {
                    // Any view among the FROM tables sets the resolver's view indication; plain
                    // tables leave it untouched.
                    if (dictionaryObject.getClass() == OracleView.class) {
                        m_resolver.setViewIndication();
                    }
                    final OracleColumnableObject dictionaryTable = (OracleColumnableObject) dictionaryObject;
                    // Base names come from the dictionary object, so they can differ from the name
                    // written in the statement.
                    table.setBaseTableName(dictionaryTable.getObjectName());
                    table.setBaseSchemaName(dictionaryTable.getObjectOwner());
                    // Whether the object was found through a public synonym and whether its base
                    // owner equals its owner are copied onto the FROM's logic data, which must be
                    // a LogicDataFromSimple.
                    final LogicDataFromSimple logic = (LogicDataFromSimple) fromTable.getLogicData();
                    logic.setFoundByPublicSynonym(dictionaryObjectFullInfo.isPublicSynonyms());
                    logic.setBaseOwnerEqualOwner(dictionaryObjectFullInfo.isBaseOwnerEqualOwner());
                    addSimpleTableColumns(fromTable, mySources, dictionaryTable);

                } else {
                    TunerLoggerManager.getInstance().log(m_resolver.getDictionary().getStatementInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE,
                            "the object (" + table + ") is not a table or view");
                    isOk = false;
                }
            }
        }

        if (!isOk) {
            // Fallback for unresolved tables: the base names become the table name as written and
            // the schema as used, and no column sources are added.
            table.setBaseTableName(table.getTableName());
            table.setBaseSchemaName(table.getUsedSchemaName());
        }
    }

    /**
     * Accepted so that collection sources do not throw; the unit's sources stay unchanged.
     */
    private void handleCollectionTable(final FromSimpleCollection fromTableCollection, final ColumnsSources mySources) {
        // TABLE (collection) sources add no columns
    }

    /**
     * Adds one ColumnSource per dictionary column, tagged with the FROM alias as used and the
     * column name as both name and real name. Positions count down: with three columns, iteration
     * order receives 2, 1 and 0, and each source goes in through addColumnSourceReverseOrder.
     */
    private static void addSimpleTableColumns(final FromSimpleTable fromTable, final ColumnsSources mySources,
            final OracleColumnableObject dictionaryTable) {

        final Iterator columns = dictionaryTable.getColumns().values().iterator();
        int innerPos = dictionaryTable.getColumns().values().size() - 1;
        while ((innerPos >= 0) && (columns.hasNext())) {
            final OracleColumn column = (OracleColumn) columns.next();

            final ColumnSource source = new ColumnSource(fromTable, column.getName(), fromTable.getUsedAlias(), column.getName(), false,
                    innerPos);
            innerPos--;
            mySources.addColumnSourceReverseOrder(source);
        }
    }

    /**
     * Exposes the subquery's selected columns under the FROM alias, keeping each column's alias,
     * real name, underlying sources and columns. For a set operation only the first branch's
     * select list is read. Positions count up from 1: a select list a, b gets 1 and 2.
     */
    private void handleSubQuery(final FromSubQuery fromSubQuery, final ColumnsSources mySources) {
        SubQuery sq = fromSubQuery.getSubQuery();
        if (sq.getClass() == SetsOperations.class) {
            sq = ((SetsOperations) sq).getFirstSubQuery();
        }
        // Relies on the subquery's selected columns already being filled in; an empty select list
        // adds no sources.
        final LogicDataSubQuery logic = (LogicDataSubQuery) sq.getLogicData();
        final Iterator selected = logic.getSelectedColumns().getColumnsSources().iterator();
        int innerPos = 1;
        while (selected.hasNext()) {
            final ColumnSource subQuerySource = (ColumnSource) selected.next();
            final ColumnSource added = new ColumnSource(subQuerySource.getSources(), subQuerySource.getColumnAlias(),
                    fromSubQuery.getAlias(), subQuerySource.getColumnRealName(), false, innerPos, subQuerySource.getColumns());
            innerPos++;
            mySources.addColumnSource(added);
        }
    }

    /**
     * if the FromSimple is from type table, must check if WITH reference to be filled with this reference.
     */
    private void handleWithReference(final FromSimple from) {

        // Only table FROMs can reference a WITH; the lookup uses the unstripped table name, and a
        // name with no matching WITH is ignored.
        if (from instanceof FromSimpleTable) {
            final String name = ((FromSimpleTable) from).getTable().getTableName();
            final SubQueryWith with = m_resolver.getSubQueryWith(name);
            if (with != null) {
                final LogicDataSubQueryWith logicData = (LogicDataSubQueryWith) with.getLogicData();
                logicData.addWithReference((FromSimpleTable) from);
            }
        }
    }

}
