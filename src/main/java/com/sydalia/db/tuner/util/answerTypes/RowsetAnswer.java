/*
 * Holds the rows, info entries and error code of one rowset and builds them into a rowset record
 * tree on demand. Rows are pushed to the front of their list, so the newest row is both the one
 * that the attribute helper changes and the first one output. The tree is cached behind
 * m_needRegenerate and rebuilt after any change. A rowset with no rows yields a null tree whatever
 * its info or error code, which lets Answer skip it.
 */
package com.sydalia.db.tuner.util.answerTypes;

import com.sydalia.db.tuner.util.printers.InterfacePrinter;
import com.sydalia.db.tuner.util.tunerRecordsBase.TunerAttributeField;
import com.sydalia.db.tuner.util.tunerRecordsBase.TunerComplexRecord;
import com.sydalia.db.tuner.util.tunerRecordsBase.TunerRecord;
import com.sydalia.db.tuner.util.tunerRecordsBase.TunerSimpleRecord;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

public class RowsetAnswer {
    private static final String ROWSET = "rowset";
    private static final String ROWSET_INFO = "rowset-info";
    private static final String ROW = "row";
    private static final String ID = "id";
    private static final String ERROR = "error";
    private static final String CODE = "code";

    private int m_errorCode = 0;
    /**
     * Tells an explicit code 0 apart from no code: the error record is output only after
     * setErrorCode has been called.
     */
    private boolean m_innerErrorCodeSet = false;
    private String m_id;
    /**
     * Both lists are created on first add, so null means nothing was added yet.
     */
    private ArrayList<TunerSimpleRecord> m_rowsetInfoList;
    private ArrayList<TunerComplexRecord> m_rowsList;
    private TunerComplexRecord m_rootRowset;
    private boolean m_needRegenerate = true;

    public RowsetAnswer(String ident) {
        setid(ident);
    }

    public void setErrorCode(int code) {
        m_needRegenerate = true;
        m_errorCode = code;
        m_innerErrorCodeSet = true;
    }

    private void setid(String ident) {
        m_id = ident;
    }

    public void addRowsetInfo(String label, String value) {
        m_needRegenerate = true;
        if (m_rowsetInfoList == null) {
            m_rowsetInfoList = new ArrayList<TunerSimpleRecord>();
        }
        m_rowsetInfoList.add(new TunerSimpleRecord(label, value));
    }

    public void addRow(TunerRecord rowData, String attrName, String attrValue) {
        addRow(rowData);
        addAttributeToLastRow(attrName, attrValue);
    }

    /**
     * Each property becomes an attribute of the new row. Properties enumerates its keys in no
     * fixed order, so attribute order is not guaranteed.
     */
    public void addRow(TunerRecord rowData, Properties labels) {
        addRow(rowData);
        Enumeration<Object> entriesList = labels.keys();
        String label, value;
        while (entriesList.hasMoreElements()) {
            label = (String) entriesList.nextElement();
            value = labels.getProperty(label);
            addAttributeToLastRow(label, value);
        }
    }

    /**
     * Each row gets its own row wrapper and is inserted at index 0.
     */
    public void addRow(TunerRecord rowData) {
        m_needRegenerate = true;
        if (m_rowsList == null) {
            m_rowsList = new ArrayList<TunerComplexRecord>();
        }
        TunerComplexRecord row = new TunerComplexRecord(ROW);
        row.addEntry(rowData);
        m_rowsList.add(0, row);
    }

    public String getAnswer(InterfacePrinter printer) {
        produceAnswerTree();
        return m_rootRowset.print(printer);
    }

    public TunerComplexRecord getTree() {
        produceAnswerTree();
        return m_rootRowset;
    }

    /**
     * Index 0 holds the most recently added row, so this tags the row just added. It is only
     * called right after addRow, so the list exists.
     */
    private void addAttributeToLastRow(String name, String value) {
        m_needRegenerate = true;
        TunerComplexRecord row = m_rowsList.get(0);
        row.addAttribute(new TunerAttributeField(name, value));
    }

    private void produceAnswerTree() {
        if (m_needRegenerate) {
            // No rows means no rowset element. Info and error code are kept and appear once a row
            // is added.
            if (m_rowsList == null) {
                m_rootRowset = null;
                return;
            }
            // Children are added in this order: rows newest first, then rowset-info, then the
            // error record.
            m_rootRowset = new TunerComplexRecord(RowsetAnswer.ROWSET);
            if (m_id != null) {
                m_rootRowset.addAttribute(new TunerAttributeField(RowsetAnswer.ID, m_id));
            }
            Iterator<TunerComplexRecord> rows = m_rowsList.iterator();
            while (rows.hasNext()) {
                m_rootRowset.addEntry(rows.next());
            }
            if (m_rowsetInfoList != null) {
                // Info entries keep their insertion order.
                TunerComplexRecord rowsetInfo = new TunerComplexRecord(RowsetAnswer.ROWSET_INFO);
                java.util.Iterator<TunerSimpleRecord> infos = m_rowsetInfoList.iterator();
                while (infos.hasNext()) {
                    rowsetInfo.addEntry(infos.next());
                }
                m_rootRowset.addEntry(rowsetInfo);
            }
            if (m_innerErrorCodeSet) {
                TunerSimpleRecord code = new TunerSimpleRecord(CODE, m_errorCode);
                TunerComplexRecord error = new TunerComplexRecord(ERROR);
                error.addEntry(code);
                m_rootRowset.addEntry(error);
            }
            m_needRegenerate = false;
        }
    }

    private String getAnswer() {
        produceAnswerTree();
        return m_rootRowset.toString();
    }

    @Override
    public String toString() {
        return getAnswer();
    }
}
