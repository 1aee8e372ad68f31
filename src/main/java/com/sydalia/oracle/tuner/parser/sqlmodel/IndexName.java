/*
 * Holds an index name from a hint, stored as normalized by StringManipulation.normalizeName when
 * set. It has no child objects, so its data scan does nothing.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.db.tuner.StringManipulation;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class IndexName extends ParserObject {
    private String m_name;

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = StringManipulation.normalizeName(name);
    }

    @Override
    public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException {
    }


}
