/*
 * Collects the results of a tuner request as a stack of rowsets plus a general error, and turns
 * them into a record tree for printing. Every mutator works on the rowset at index 0 and raises a
 * regeneration flag. The tree is rebuilt on the next getAnswer or toString and reused until
 * another change. Rowsets without rows produce no tree and are left out, and the error record is
 * always appended after them.
 */
package com.sydalia.db.tuner.util.answerTypes;

import com.sydalia.db.tuner.util.printers.InterfacePrinter;
import com.sydalia.db.tuner.util.tunerRecordsBase.TunerComplexRecord;
import com.sydalia.db.tuner.util.tunerRecordsBase.TunerRecord;
import com.sydalia.db.tuner.util.tunerRecordsBase.TunerSimpleRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public class Answer {
    private static final String ROWSETS = "rowsets";
    private static final String ERROR = "error";
    private static final String CODE = "code";
    private static final String MESSAGE = "message";
    private static final String DETAILS = "details";
    private int m_errorCode = 0;
    private String m_messageErr = null;
    private String m_detailsErr = null;
    /**
     * The newest rowset sits at index 0, so it is the current one and also comes first in the
     * output; the constructor makes sure the list is never empty.
     */
    private ArrayList<RowsetAnswer> m_rowsetList;
    /**
     * Cached tree, valid only while m_needRegenerate is false.
     */
    private TunerComplexRecord m_rootRowsets;
    private boolean m_needRegenerate = true;

    public Answer(String ident) {
        m_rowsetList = new ArrayList<RowsetAnswer>();
        m_rowsetList.add(0, new RowsetAnswer(ident));
    }

    /**
     * This code goes into the top-level error record, unlike setErrorCode, which targets the
     * current rowset.
     */
    public void setGeneralErrorCode(int code) {
        m_needRegenerate = true;
        m_errorCode = code;
    }

    public void setErrorCode(int code) {
        m_needRegenerate = true;
        getCurrentRowset().setErrorCode(code);
    }

    public void setGeneralErrorDetails(String errMessage, String errDetails) {
        m_needRegenerate = true;
        m_messageErr = errMessage;
        m_detailsErr = errDetails;
    }

    /**
     * The code goes to the current rowset through setErrorCode, while the message and details are
     * stored on the answer itself.
     */
    public void setGeneralErrorDetails(int code, String errMessage, String errDetails) {
        m_needRegenerate = true;
        setErrorCode(code);
        setGeneralErrorDetails(errMessage, errDetails);
    }


    public void addRowsetInfo(String label, boolean value) {
        addRowsetInfo(label, Boolean.toString(value));
    }

    public void addRowsetInfo(String label, int value) {
        addRowsetInfo(label, Integer.toString(value));
    }

    public void addRowsetInfo(String label, String value) {
        m_needRegenerate = true;
        getCurrentRowset().addRowsetInfo(label, value);
    }

    /**
     * Each addRow variant forwards to the current rowset, which wraps rowData in a new row record
     * carrying the attributes.
     */
    public void addRow(TunerRecord rowData, String attrName, String attrValue) {
        m_needRegenerate = true;
        getCurrentRowset().addRow(rowData, attrName, attrValue);
    }

    public void addRow(TunerRecord rowData, String attrName, int attrValue) {
        addRow(rowData, attrName, Integer.toString(attrValue));
    }

    public void addRow(TunerRecord rowData, String attrName, boolean attrValue) {
        addRow(rowData, attrName, Boolean.toString(attrValue));
    }

    public void addRow(TunerRecord rowData, Properties labels) {
        m_needRegenerate = true;
        getCurrentRowset().addRow(rowData, labels);
    }

    public void addRow(TunerRecord rowData) {
        m_needRegenerate = true;
        getCurrentRowset().addRow(rowData);
    }

    /**
     * Pushing to the front makes the new rowset current, and older rowsets can no longer be
     * changed through this answer. The flag is not raised here because an empty rowset adds
     * nothing to the tree; adding its first row raises it.
     */
    public void openNextRowset(String ident) {
        m_rowsetList.add(0, new RowsetAnswer(ident));
    }

    private void produceAnswerTree() {
        if (m_needRegenerate) {
            m_rootRowsets = new TunerComplexRecord(ROWSETS);
            for (RowsetAnswer rowset : m_rowsetList) {
                TunerComplexRecord rowsetRec = rowset.getTree();
                if (rowsetRec != null) {
                    m_rootRowsets.addEntry(rowsetRec);
                }
            }
            TunerSimpleRecord code = new TunerSimpleRecord(CODE, m_errorCode);
            TunerComplexRecord error = new TunerComplexRecord(ERROR);
            error.addEntry(code);

            // Message and details are emitted only as a pair. If either is null, both are left out
            // and only the code remains.
            if ((m_messageErr != null) && (m_detailsErr != null)) {
                TunerSimpleRecord errorMsg = new TunerSimpleRecord(MESSAGE, m_messageErr);
                error.addEntry(errorMsg);
                TunerSimpleRecord errorDetails = new TunerSimpleRecord(DETAILS, m_detailsErr);
                error.addEntry(errorDetails);
            }

            m_rootRowsets.addEntry(error);
            m_needRegenerate = false;
        }
    }

    public String getAnswer(InterfacePrinter printer) {
        produceAnswerTree();
        return m_rootRowsets.print(printer);
    }

    private RowsetAnswer getCurrentRowset() {
        return m_rowsetList.get(0);
    }

    /**
     * Plain-text form used by toString, with no printer involved.
     */
    private String getAnswer() {
        produceAnswerTree();
        return m_rootRowsets.toString();
    }

    @Override
    public String toString() {
        return getAnswer();
    }
}
