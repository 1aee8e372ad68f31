/*
 * Builds a one-row answer describing a statement: one affected row, no more rows, and rowset code
 * 0. The row carries the statement's text, user, hash and id, and the general error code is set to
 * 301.
 */
package com.sydalia.db.tuner.util.answerTypes;

import com.sydalia.db.tuner.util.tunerRecordsBase.TunerComplexRecord;
import com.sydalia.db.tuner.util.tunerRecordsBase.TunerSimpleRecord;

import java.util.Properties;

public class InsertExistsAnswer extends Answer implements InterfaceTunerAnswer {
    public InsertExistsAnswer(String ident, String ststementText, int ststementId, String ststementUser, String ststementHv) {
        super(ident);
        init(ident, ststementText, ststementId, ststementUser, ststementHv);
    }

    private void init(String ident, String ststementText, int ststementId, String ststementUser, String ststementHv) {
        //init rowset info
        addRowsetInfo("affected-rows", 1);
        addRowsetInfo("more-rows", false);

        //init error code
        setErrorCode(0);

        //create row
        String sText = "<![CDATA[" + ststementText + "]]>";
        String sUser = "<![CDATA[" + ststementUser + "]]>";
        String sHv = "<![CDATA[" + ststementHv + "]]>";
        Properties attributes = new java.util.Properties();
        attributes.setProperty("rownum", Integer.toString(1));
        // addRow wraps this record in a further row element, so the output nests a row inside a
        // row, with rownum 1 on the outer one.
        TunerComplexRecord row = new TunerComplexRecord("row");
        row.addEntry(new TunerSimpleRecord("text", sText));
        row.addEntry(new TunerSimpleRecord("user", sUser));
        row.addEntry(new TunerSimpleRecord("statement-id", ststementId));
        row.addEntry(new TunerSimpleRecord("hash", sHv));
        // The same id fills both statement-id and original-statement-id.
        row.addEntry(new TunerSimpleRecord("original-statement-id", ststementId));
        addRow(row, attributes);

        setGeneralErrorCode(301);
    }
}
