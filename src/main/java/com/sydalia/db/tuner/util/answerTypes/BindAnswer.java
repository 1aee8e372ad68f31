/*
 * Builds a one-row answer for a bind value: one affected row, no more rows, rowset code 0, and the
 * value wrapped in a CDATA section under rowTag.
 */
package com.sydalia.db.tuner.util.answerTypes;

import com.sydalia.db.tuner.util.tunerRecordsBase.TunerSimpleRecord;

import java.util.Properties;

public class BindAnswer extends Answer implements InterfaceTunerAnswer {
    public BindAnswer(String ident, String rowTag, String rowValue) {
        super(ident);
        init(ident, rowTag, rowValue);
    }

    private void init(String ident, String rowTag, String rowValue) {
        //init rowset info
        addRowsetInfo("affected-rows", 1);
        addRowsetInfo("more-rows", false);

        //init error code
        setErrorCode(0);
        //createRow
        //row wrapp the bindRow
        String cdata = "<![CDATA[" + rowValue + "]]>";
        // These attributes, rownum 0 and filled false, go on the row record that addRow wraps
        // around the bind record.
        Properties attributes = new java.util.Properties();
        attributes.setProperty("rownum", Integer.toString(0));
        attributes.setProperty("filled", Boolean.toString(false));
        addRow(new TunerSimpleRecord(rowTag, cdata), attributes);
    }
}
