/*
 * Wraps one GROUP BY element, held as any ParserObject, and hands scanning to it at the same
 * indent; it declares plain LogicData as its logic data type.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class GroupBy extends ParserObject implements InterfaceClause, InterfaceClausePosition {

    private ParserObject m_groupBy;


    public void setGroupByData(ParserObject groupBy) {
        m_groupBy = groupBy;
    }

    @Override
    protected Class getMyLogicDataType() {
        return LogicData.class;
    }

    @Override
    public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException {
        // Requires setGroupByData first, because the field has no default.
        m_groupBy.performScan(indent, scan);
    }
}
