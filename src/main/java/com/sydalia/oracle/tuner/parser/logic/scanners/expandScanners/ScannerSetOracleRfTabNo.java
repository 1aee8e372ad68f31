/*
 * Builds an ordered list of one-character RfTabNoHolder markers from paired start and end events
 * on FROM items, subqueries, set operations and WITH clauses. A simple table adds 'T' with its
 * logic data. A view subquery in FROM is wrapped in '(' and ')', and a non-view one adds a single
 * 'I'. A father-less nested subquery that does not represent WITH is wrapped in '<' and '>', and
 * set operations and WITH clauses are wrapped in '[' and ']'. A join adds 'A' when it holds more
 * than one item, which needs the item counter and the stack of saved counters. Every end call must
 * match an earlier start call in nesting order, and nothing ever resets the list or the counters.
 */
package com.sydalia.oracle.tuner.parser.logic.scanners.expandScanners;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataFromSimple;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSubQuery;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceEnd;
import com.sydalia.oracle.tuner.parser.physical.api.ScannerInterfaceStart;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromComplex;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimpleTable;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSubQuery;
import com.sydalia.oracle.tuner.parser.sqlmodel.SetsOperation;
import com.sydalia.oracle.tuner.parser.sqlmodel.SetsOperations;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQuery;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQueryWith;
import com.sydalia.oracle.tuner.util.RfTabNoHolder;

import java.util.LinkedList;
import java.util.Stack;

/**
 * Builds the list of items (tables, sub queries, set operations and ANSI
 * joins) that are translated into table reference numbers.
 * 
 * @see com.sydalia.oracle.tuner.parser.sqlmodel.FromComplex
 * 
 */
public class ScannerSetOracleRfTabNo implements ScannerInterfaceStart, ScannerInterfaceEnd {

    /**
     * The list of the items that will be translated into reference numbers.
     */
    private final LinkedList<RfTabNoHolder> m_list;

    /**
     * Joins counter.
     */
    private int m_joinAnsiCounter;

    /**
     * Saved join counters of the enclosing joins.
     */
    private final Stack<Integer> m_prevJoinCounter;

    /**
     * Default constructor.
     */
    public ScannerSetOracleRfTabNo() {
        m_list = new LinkedList<>();
        m_joinAnsiCounter = 0;
        m_prevJoinCounter = new Stack<>();
    }

    /**
     * See base definition
     */
    @Override
    public void handleStartNode(ParserObject node) throws ParserException {
        if (node.getClass() == FromSubQuery.class) {
            FromSubQuery from = (FromSubQuery) node;
            SubQuery subQuery = from.getSubQuery();
            RfTabNoHolder holder;
            if (subQuery.isRepresentView()) {
                holder = new RfTabNoHolder('(');
                m_list.addLast(holder);
            } else {
                holder = new RfTabNoHolder('I');
                m_list.addLast(holder);
            }
        } else if (node.getClass() == FromSimpleTable.class) {
            LogicDataFromSimple logicTable = (LogicDataFromSimple) node.getLogicData();
            RfTabNoHolder holder = new RfTabNoHolder('T', logicTable);
            m_list.addLast(holder);

        } else if (node.getClass() == FromComplex.class) {
            // The enclosing level's count is saved and the counter is reset, so items inside this
            // join are counted apart from the items around it.
            m_prevJoinCounter.push(new Integer(m_joinAnsiCounter));
            m_joinAnsiCounter = 0;
        } else if (node.getClass() == SubQuery.class) {
            SubQuery subQuery = (SubQuery) node;
            RfTabNoHolder holder;
            // Father is null
            // Layer > 0 --> it is not the top
            // Not relevant if subquery + with.
            if (subQuery.getFather() == null && ((LogicDataSubQuery) subQuery.getLogicData()).getLayer() > 0
                    && !((LogicDataSubQuery) subQuery.getLogicData()).isRepresentingWith()) {
                holder = new RfTabNoHolder('<');
                m_list.addLast(holder);
            }
        } else if (node.getClass() == SetsOperation.class) {
            RfTabNoHolder holder = new RfTabNoHolder('[');
            m_list.addLast(holder);
        } else if (node.getClass() == SetsOperations.class) {
            RfTabNoHolder holder = new RfTabNoHolder('[');
            m_list.addLast(holder);
            // A SetsOperations adds only the opening '['; flagging its first subquery makes that
            // subquery's end event add the matching ']'.
            SetsOperations sets = (SetsOperations) node;
            ((LogicDataSubQuery) sets.getFirstSubQuery().getLogicData()).setDutyToClose(true);
        } else if (node.getClass() == SubQueryWith.class) {
            RfTabNoHolder holder = new RfTabNoHolder('[');
            m_list.addLast(holder);
        }
    }

    /**
     * See base definition
     */
    @Override
    public void handleEndNode(ParserObject node) throws ParserException {
        if (node.getClass() == FromSubQuery.class) {
            // A FROM subquery counts as one item of the current join level, just as a simple table
            // does.
            m_joinAnsiCounter++;
            FromSubQuery from = (FromSubQuery) node;
            SubQuery subQuery = from.getSubQuery();
            RfTabNoHolder holder;
            // Only a view subquery gets a closing marker; the 'I' added at start for the other
            // case stands alone.
            if (subQuery.isRepresentView()) {
                holder = new RfTabNoHolder(')');
                m_list.addLast(holder);
            }
        } else if (node.getClass() == FromSimpleTable.class) {
            m_joinAnsiCounter++;
        } else if (node.getClass() == FromComplex.class) {
            // For example, a join of two simple tables saves the outer 0, counts 1 then 2, and
            // adds 'A' because 2 > 1; a join with a single item ends at 1 and adds nothing.
            if (m_joinAnsiCounter > 1) {
                RfTabNoHolder holder = new RfTabNoHolder('A');
                m_list.addLast(holder);
            }
            // Popping with no matching start call throws EmptyStackException.
            Integer prevCount = m_prevJoinCounter.pop();
            m_joinAnsiCounter = prevCount;
            // The join itself is an item that ends inside the enclosing level.
            m_joinAnsiCounter++;
        } else if (node.getClass() == SubQuery.class) {
            SubQuery subQuery = (SubQuery) node;
            RfTabNoHolder holder;
            LogicDataSubQuery logicSQ = (LogicDataSubQuery) subQuery.getLogicData();
            // Father is null
            // Layer > 0 --> it is not the top
            // Not relevant if subquery + with.
            if (subQuery.getFather() == null && logicSQ.getLayer() > 0
                    && !((LogicDataSubQuery) subQuery.getLogicData()).isRepresentingWith()) {
                holder = new RfTabNoHolder('>');
                m_list.addLast(holder);
            }
            // This is the flag set for the first subquery of a SetsOperations, so here that
            // subquery adds the ']' closing the '[' added at the SetsOperations start.
            if (logicSQ.isDutyToClose()) {
                holder = new RfTabNoHolder(']');
                m_list.addLast(holder);
            }
        } else if (node.getClass() == SetsOperation.class) {
            RfTabNoHolder holder = new RfTabNoHolder(']');
            m_list.addLast(holder);
        } else if (node.getClass() == SubQueryWith.class) {
            RfTabNoHolder holder = new RfTabNoHolder(']');
            m_list.addLast(holder);
        }
    }

    /**
     * Returns the list of reference items.
     * 
     * @return the list of reference items
     */
    public LinkedList<RfTabNoHolder> getSqlList() {
        // The live internal list is returned, so changes the caller makes to it also change this
        // scanner's list.
        return m_list;
    }
    
}
