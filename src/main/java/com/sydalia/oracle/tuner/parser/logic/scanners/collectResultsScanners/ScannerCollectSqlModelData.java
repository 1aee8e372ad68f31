/*
 * Builds result objects for tables, inline views, subqueries, WITH references, hints, hint tables
 * and bind variables as a scan visits each node, and adds them all to one ParseObjects that
 * callers read through getParseObjects. handleStartNode picks a helper by the node's class, and
 * each helper builds one result from that node's logic data, or one per referencing table for a
 * WITH clause. The expand flag set at construction changes only how inline views below layer one
 * are recorded. Bind variables are numbered from a counter kept across the whole scan. Views can
 * be handed in with setPreviousViews, and extra statement results can be added with
 * addGeneralResult outside the scan.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.collectResultsScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataBindVariable;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataHintTable;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSubQuery;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSubQueryWith;
import com.sydalia.oracle.tuner.parser.logic.result.ParseObjects;
import com.sydalia.oracle.tuner.parser.logic.result.ResultBindVariable;
import com.sydalia.oracle.tuner.parser.logic.result.ResultGeneral;
import com.sydalia.oracle.tuner.parser.logic.result.ResultHint;
import com.sydalia.oracle.tuner.parser.logic.result.ResultInLineView;
import com.sydalia.oracle.tuner.parser.logic.result.ResultSubQuery;
import com.sydalia.oracle.tuner.parser.logic.result.ResultTable;
import com.sydalia.oracle.tuner.parser.logic.result.ResultWithRepresentor;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.ExpressionBindVariable;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSubQuery;
import com.sydalia.oracle.tuner.parser.sqlmodel.Hint;
import com.sydalia.oracle.tuner.parser.sqlmodel.HintSpecTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQuery;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQueryWith;
import com.sydalia.oracle.tuner.parser.sqlmodel.Table;

import java.util.HashSet;
import java.util.Iterator;

public class ScannerCollectSqlModelData implements ScannerInterfaceStart {

    private final boolean m_isExpand;
    private final ParseObjects m_allResultsTables = new ParseObjects();
    /**
     * Next bind-variable number. It starts at 1 and advances only when an input bind variable is
     * recorded.
     */
    private int m_bindSequence = 1;

    public ScannerCollectSqlModelData(boolean isExpand) {
        m_isExpand = isExpand;
    }

    public ParseObjects getParseObjects() {
        return m_allResultsTables;
    }


    /**
     * Hands the given view set to the shared result collection; this scanner never reads it
     * itself.
     */
    public void setPreviousViews(HashSet views) {
        m_allResultsTables.setViews(views);
    }

    public void handleStartNode(ParserObject node) throws ParserException {
        Class type = node.getClass();

        // Most branches compare the exact class, so subclasses of those types are not handled.
        // Hint alone is tested with instanceof, so any Hint subclass that gets this far is treated
        // as a hint.
        if (type.equals(FromSimpleTable.class)) {
            getTableInformation((InterfaceTable) node);
        } else if (type.equals(SubQuery.class)) {
            getSubQueryInformation((SubQuery) node);
        } else if (type.equals(FromSubQuery.class)) {
            FromSubQuery fromSQ = (FromSubQuery) node;
            getInLineViewInformation(fromSQ);
        } else if (node instanceof Hint) {
            getHintInformation((Hint) node);
        } else if (type.equals(ExpressionBindVariable.class)) {
            getBindVariableInformation((ExpressionBindVariable) node);
        } else if (type.equals(SubQueryWith.class)) {
            getWithInformation((SubQueryWith) node);
        } else if (type.equals(HintSpecTable.class)) {
            getHintTableInformation((InterfaceTable) node);
        }
    }

    private void getTableInformation(InterfaceTable tableHolder) throws ParserException {
        final Table table = tableHolder.getTable();
        LogicData logic = tableHolder.getLogicData();
        ResultTable result = new ResultTable(logic, table, tableHolder);
        m_allResultsTables.addTableResult(result);
    }

    private void getHintTableInformation(InterfaceTable tableHolder) throws ParserException {
        // A hint table yields a table result only when its logic data links it to a from item.
        // Otherwise it is skipped.
        if (((LogicDataHintTable) tableHolder.getLogicData()).getFrom() != null) {
            getTableInformation(tableHolder);
        }
    }

    private void getInLineViewInformation(FromSubQuery sqHolder) throws ParserException {
        final SubQuery subQuery = sqHolder.getSubQuery();
        LogicData logic = sqHolder.getLogicData();
        LogicDataSubQuery sql = (LogicDataSubQuery) subQuery.getLogicData();
        int layer = sql.getLayer();
        boolean useInRegular = true; //inline view create the data for general inner objects (column,table)

        // For example, a subquery at layer 2 while expanding gets useInRegular false. A layer 1
        // subquery, or any layer when not expanding, keeps it true.
        if (layer > 1 && m_isExpand) { // in case parsing for expand, inner views will give the data instead of its elements.
            useInRegular = false;
        }
        final ResultInLineView result = new ResultInLineView(logic, sqHolder,
                subQuery, sqHolder.getAliasNameAndOffset(), m_isExpand, useInRegular);
        m_allResultsTables.addInLineViewResult(result);
    }


    private void getSubQueryInformation(SubQuery subQuery) {
        final int length = subQuery.getLength();
        LogicData logic = subQuery.getLogicData();
        ResultSubQuery result = new ResultSubQuery(logic, subQuery, length);
        m_allResultsTables.addSubQueriess(result);
    }

    private void getWithInformation(SubQueryWith subQueryWith) throws ParserException {
        LogicData logic = subQueryWith.getLogicData();
        // Creates one result per table that references this WITH clause. Each table is passed as
        // both the offset holder and the table, so each result takes its offset, from sequence and
        // Oracle_RF number from that referencing table, and its position from the WITH clause.
        final Iterator itr = ((LogicDataSubQueryWith) logic).getWithReferences().iterator();
        while (itr.hasNext()) {
            final FromSimpleTable table = (FromSimpleTable) itr.next();
            final ResultWithRepresentor result = new ResultWithRepresentor(subQueryWith, table, table);
            m_allResultsTables.addWithRepresentor(result);
        }
    }

    private void getHintInformation(Hint hint) {
        final String name = hint.getName();
        final ResultHint result = new ResultHint(hint, hint, name);
        m_allResultsTables.addHintResult(result);
    }

    private void getBindVariableInformation(ExpressionBindVariable bindVar) {
        // Output binds return before a number is taken, so numbering has no gaps across input
        // binds. For example, input, output and input binds get 1 and 2.
        if (bindVar.isOutputBand()) {
            return;
        }
        final LogicDataBindVariable logic = (LogicDataBindVariable) bindVar.getLogicData();
        final ResultBindVariable result = new ResultBindVariable(logic, bindVar, getNextSequence());
        m_allResultsTables.addBindVarResult(result);
    }


    /**
     * Adds a statement result straight into the collection's statement list, apart from any node
     * visit.
     */
    public void addGeneralResult(String type, String text) {
        final ResultGeneral result = new ResultGeneral(type, text);
        getParseObjects().getStatements().add(result);
    }

    /**
     * The sequence starts from 1
     *
     * @return next unique id
     */
    protected int getNextSequence() {
        // Returns the current value and then advances it, so the first call gives 1 and the next
        // gives 2.
        int returnSequence = m_bindSequence;
        m_bindSequence++;
        return returnSequence;
    }

}
