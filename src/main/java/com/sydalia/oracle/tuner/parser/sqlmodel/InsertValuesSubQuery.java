/*
 * Insert target whose values come from a subquery. The subquery must be set before scanning,
 * because the values part visits it directly.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class InsertValuesSubQuery extends InsertValues {

    private SubQuery m_subQuery;

    public void setSubQuery(SubQuery query) {
        m_subQuery = query;
    }

    public void setUsing(boolean using) {

    }

    @Override
    public void scanValuesPart(int indent, ModelScan scan) throws ParserException {
        m_subQuery.performScan(indent,scan);

    }

}
