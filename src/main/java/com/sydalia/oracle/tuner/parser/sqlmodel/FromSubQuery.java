/*
 * Wraps a subquery used as a FROM item: setSubQuery stores it and sets this item as its father,
 * and scanning the FROM details scans the subquery one indent level deeper.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class FromSubQuery extends FromSimple implements InterfaceFrom {

    private SubQuery m_subQuery;


    @SuppressWarnings("unused")
    public SubQuery getSubQuery() {
        return m_subQuery;
    }
    public void setSubQuery(SubQuery subQuery) {
        m_subQuery = subQuery;
        m_subQuery.setFather(this);
    }

    @Override
    public void performFromDetailsStandaloneDataScan(int indent, ModelScan scan) throws ParserException {
        m_subQuery.performScan(indent + 1, scan);
    }

}
