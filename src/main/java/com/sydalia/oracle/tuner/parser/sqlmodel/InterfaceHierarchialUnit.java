/*
 * Common shape of a statement unit such as a query or an insert. It exposes FROM entries, hints,
 * selected values, the WHERE expression, location, and the parent subquery, so each unit can be
 * queried the same way.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatInfo;

public interface InterfaceHierarchialUnit {
    public Froms getFroms();

    public Hints getHints();

    public SelectedValues getSelectedValues();

    public Expression getWhereExpression();

    public int getLocationSequence();

    public LogicData getLocationLogic();

    public boolean isRepresentMainView();

    public FromSubQuery getFather();
    
    /**
     * For Select - "select". for others - first word.
     */
    public int getFirstKeywordLength();
    
    public FormatInfo getFormatInfo();
}
