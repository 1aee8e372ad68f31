/*
 * Models an INSERT statement in single-table and multi-table forms, including conditional
 * multi-table inserts with an optional else branch. The parser fills it through setters.
 * performStandaloneDataScan visits the hints and then the value parts in statement order. getFroms
 * derives a FROM-like list from the target tables, so the insert can be handled as a hierarchical
 * unit.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataDmlAsSQ;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

import java.util.Iterator;

public class Insert extends StatementWithOptionalHint implements
        InterfaceHierarchialUnit, InterfaceClause {

    private ExpressionsLists m_columnsList = null;

    /**
     * Default target list, used for single-table and unconditional multi-table inserts;
     * setInsertValues replaces it.
     */
    private InsertValuesMultiLists m_insertValues = new InsertValuesMultiLists();
    private ModelList m_conditionValues = new ModelList();

    private boolean m_multi = false;
    private boolean m_multiAction = false;
    /**
     * Source query of a multi-table insert. It must be set whenever m_multi is true, because the
     * scan always visits it in that case.
     */
    private SubQuery m_multiSubQuery;

    // Relevant for multi action conditional insert ONLY!!!
    private boolean m_conditionalInsert = false;
    /**
     * Targets of the else branch; stays null when there is no else branch.
     */
    private InsertValuesMultiLists m_elseConditionInsertValues = null;

    /**
     * Built by getFroms on the first call and then cached.
     */
    private Froms m_froms;
    /**
     * Always empty; getSelectedValues returns it because an insert holds no selected values.
     */
    private final SelectedValues m_dummyEmptySelectedValues = new SelectedValues();

    /**
     * Length of the keyword "insert", returned by getFirstKeywordLength.
     */
    private static final int keyWordLength = 6;

    public void setInsertValues(InsertValuesMultiLists insertValuesList) {

        m_insertValues = insertValuesList;
    }

    public void setElseConditionInsertValues(
            InsertValuesMultiLists insertValuesList) {

        m_elseConditionInsertValues = insertValuesList;
    }
    
    public void addInsertValues(InsertValues insertValues) {

        m_insertValues.addValues(insertValues);
    }

    public void setMulti(boolean multi) {
        m_multi = multi;
    }

    public boolean isMulti() {
        return m_multi;
    }

    public boolean hasMultiAction() {
        return m_multiAction;
    }

    public void setMultiSubQuery(SubQuery subQuery) {
        m_multiSubQuery = subQuery;
    }

    /**
     * Only marks the insert as multi-action; the given text is not stored.
     */
    public void setMultiAction(String multiAction) {
        m_multiAction = true;
    }

    public void setConditionalInsert(boolean conditionalInsert) {
        m_conditionalInsert = conditionalInsert;
    }

    public void addColumn(Expression expression) {
        if (m_columnsList == null) {
            m_columnsList = new ExpressionsLists();
        }

        m_columnsList.addExpression(expression);

    }

    public void addInsertConditionValues(
            InsertConditionValuesMultiList insertValues) {

        m_conditionValues.add(insertValues);
    }

    @Override
    protected final Class getMyLogicDataType() {
        return LogicDataDmlAsSQ.class;
    }

    @Override
    public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException {
        Hints hints = this.getHints();
        if (hints != null) {
            hints.performScan(indent, scan);
        }

        // A single-table insert scans only its value list. A multi-table insert scans the
        // conditional branches and the else values, or else the plain value list, and then the
        // source subquery.
        if (!m_multi) {
            m_insertValues.performScan(indent, scan);
        } else {
            if (!m_conditionalInsert) {
                m_insertValues.performScan(indent, scan);
            } else {
                // Conditional branches are scanned in the order they were added, separated by
                // single spaces.
                m_conditionValues.performScan(indent, " ", scan);

                if (m_elseConditionInsertValues != null) {
                    m_elseConditionInsertValues.performScan(indent, scan);
                }
            }

            m_multiSubQuery.performScan(indent, scan);
        }

    }

    @Override
    public Froms getFroms() {
        // Built only once, so branches or values added after the first call do not appear in the
        // cached result.
        if (m_froms == null) {
            m_froms = new Froms();

            // Each conditional branch contributes the table of its first target. For example, two
            // branches and an else branch give three entries.
            if (m_conditionalInsert) {
                Iterator iterator = m_conditionValues.iterator();
                while (iterator.hasNext()) {
                    InsertConditionValuesMultiList list = (InsertConditionValuesMultiList) iterator
                            .next();
                    FromSimple fromSimple = list.getInsertValues()
                            .getFirstTable();

                    m_froms.addFromEntry(fromSimple);
                }

                if (m_elseConditionInsertValues != null) {
                    FromSimple fromSimple = m_elseConditionInsertValues
                            .getFirstTable();

                    m_froms.addFromEntry(fromSimple);
                }
            } else {
                FromSimple fromSimple = m_insertValues.getFirstTable();

                m_froms.addFromEntry(fromSimple);

            }
        }

        return m_froms;
    }

    public SelectedValues getSelectedValues() {
        return m_dummyEmptySelectedValues;
    }

    public Expression getWhereExpression() {
        return null;
    }

    public int getLocationSequence() {
        return getLocationLogic().getSequence();
    }

    public LogicData getLocationLogic() {
        return getLogicData();
    }

    public boolean isRepresentMainView() {
        return false;
    }

    public FromSubQuery getFather() {
        return null;
    }

    @Override
    public int getFirstKeywordLength() {
        return keyWordLength;
    }
}
