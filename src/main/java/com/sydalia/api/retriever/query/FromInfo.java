package com.sydalia.api.retriever.query;

import com.sydalia.api.retriever.FocalPoint.Dump;
import com.sydalia.api.retriever.FocalPoint.Dumpable;
import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.utils.Utils;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.jdom.Element;

/*******************************************************************************
 * Holds the "FROM" specification of a query
 *******************************************************************************/
public class FromInfo implements Dumpable,InfoObject {

    private boolean m_isSubquery;

    private String m_sourceName;

    /** The summary level type */
    private int m_summaryLevelType = 0;
    private SingleQueryGroup m_inLineQuery;

    private String m_queryName;
    private String m_tableHint;
    private boolean m_ignore_because_PRES = false;

    private ArrayList<OuterInfo> m_outerList = new ArrayList<OuterInfo>();

    /**
     * Every outer entry after the first wraps everything accumulated so far in this prefix and a
     * closing ")}".
     */
    private static final String PRES_FROM_PREFIX = "{pss outer(";

    /***************************************
     * Class represent the outer data
     ****************************************/
    public class OuterInfo {

        public String m_leftName;

        public String m_rightName;

        public String m_condition;

        public String m_leftSql;

        public String m_rightSql;
    }

    public FromInfo() {
        m_isSubquery = false;
        m_sourceName = "";
        m_queryName = "";
    }

    /**
     * Neither the outer list, the summary level nor the PRES flag is copied, so a copy starts with
     * no outer entries.
     */
    public InfoObject createCopy() {
        FromInfo cloned = new FromInfo();
        cloned.m_isSubquery = m_isSubquery;
        cloned.m_sourceName = m_sourceName;
        cloned.m_inLineQuery = (SingleQueryGroup) Utils.createCopySimple(m_inLineQuery);
        cloned.m_queryName = m_queryName;
        cloned.m_tableHint = m_tableHint;
        return cloned;
    }

    public boolean isQuery() {
        return m_isSubquery;
    }

    public String getSourceName() {
        return m_sourceName;
    }

    public String getTableHint() {
        return m_tableHint;
    }

    /***************************************************************************
     * @return the m_queryName
     ***************************************************************************/
    public String getQueryName() {
        return m_queryName;
    }

    /**
     * Get the query (if this 'FROM' is a query)
     * @return The query if 'FROM' is query. Otherwise <code>null</code>
     */
    public SingleQueryGroup getInLineQuery() {
        return m_inLineQuery;
    }

    /***************************************************************************
     * @param source the m_queryName to set
     ***************************************************************************/
    public void setQueryName(String source) {
        this.m_queryName = source;
    }

    /**************************************************************************
     * Set the source for *this* query
     * @param source Source for the "FROM"
     * @param summaryLevel The summary level
     **************************************************************************/
    public void setSourceName(String source, int summaryLevel) {
        m_sourceName = source;
        m_summaryLevelType = summaryLevel;
        if (m_tableHint != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("TAB_SUFFIX", Utils.summeryLevelNumToString(summaryLevel));
            m_tableHint = Utils.translateLogicalNames(m_tableHint, params);
        }
    }

    public void setIgnoreBecausePRES(boolean b_pres) {
        m_ignore_because_PRES = b_pres;
    }

    public boolean getIgnoreBecausePRES() {
        return m_ignore_because_PRES;
    }

    /**
     * @return The summary level type
     */
    public int getSummaryLevelType() {
        return m_summaryLevelType;
    }

    /*********************************************************************************
     * (from-parse)
     * @throws FocalPointException -
     *********************************************************************************/
    public void parseFromXML(Element sourceXML) throws FocalPointException {

        try {
            // Fact types and SAP functions take their source name from the element text; any other
            // element name is parsed as an in-line query.
            if (sourceXML.getName().equalsIgnoreCase("fact-type") || sourceXML.getName().equalsIgnoreCase("sap-function")) {
                // Process a "fact-type" query source definition:
                m_sourceName = sourceXML.getText();
                m_tableHint = sourceXML.getAttributeValue("hint");
                m_queryName = m_sourceName;
            } else {
                // Process a "in-line" (or "sub") query source definition:
                m_isSubquery = true;
                m_inLineQuery = new SingleQueryGroup();
                m_inLineQuery.parseFromXML(sourceXML);
                // Only fact sources set the query name from the source name; a subquery uses the
                // name of its inner query instead.
                m_queryName = m_inLineQuery.getName();
            }
        } catch (FocalPointException fex) {
            // OK, error is reported at 'lower' level
            Logger.severe("9020603", null, new Object[] { sourceXML });
            throw fex;
        }
    }

    public String dump(int indent) {
        String tmp = Dump.getIndentStr(indent);
        StringBuffer outSbf = new StringBuffer();

        if (m_isSubquery)
        // Process an "in-line" (or "sub") query source definition.
        {
            outSbf.append(tmp).append("Source: (query-name) = ").append(Dump.str(m_queryName)).append("\n");
            outSbf.append(tmp).append(m_inLineQuery.dump(indent + 3));
        } else
        // Process a "fact-type" query source definition.
        {
            outSbf.append(tmp).append("Source: ").append(Dump.str(m_sourceName));
        }
        return outSbf.toString();
    }

    /**************************************************************************
     * Generate <code>FROM ...outer() </code> values need to be retrieved in SingleQueryFormatter.formatSelect().
     * 
     * @param leftName : Pkey, source of left column in condition in use. No
     *            need to consider the right event if the right is column (not
     *            constant)
     * @param rightName : Value or Pkey, source of right column or value in
     *            condition in use
     * @param condition : (optional) for fact match case, value is mpt
     * @param leftSql : Left sql
     * @param rightSql : Right sql, not mpt if right side is column
     * @return <code>true</code> if a new entry was added, <code>false</code> if an existing one was updated
     **************************************************************************/
    public boolean appendToOuterStr(String leftName, String rightName, String condition, String leftSql, String rightSql) {
        boolean found = false;
        OuterInfo outer = null;

        for (int i = 0; i < m_outerList.size() && !found; i++) {
            outer = m_outerList.get(i);

            // Stored names must not be null, or this comparison throws.
            if (outer.m_leftName.equalsIgnoreCase(leftName) && outer.m_rightName.equalsIgnoreCase(rightName)) {
                found = true;
            }
        } // for (int i=0;...

        if (found) { // Update element with 'new' outer value
            outer.m_condition = new StringBuffer("\n").append(outer.m_condition).append(" and ").append(condition).toString();
        } else { // Add a unique value

            outer = new OuterInfo();
            outer.m_leftName = leftName;
            outer.m_rightName = rightName;
            outer.m_condition = condition;
            outer.m_leftSql = leftSql;
            outer.m_rightSql = rightSql;

            m_outerList.add(outer);
        }
        return !found;
    }

    /**
     * <code>FROM ...outer() </code> values need to be retrieved in SingleQueryFormatter.formatSelect().
     * 
     * @return The output String
     */
    public String getOuterStr() {
        // An empty list returns an empty string.
        StringBuffer outerSbf = new StringBuffer();
        if (m_outerList.size() > 0)
            for (int i = 0; i < m_outerList.size(); i++) {
                OuterInfo outer = m_outerList.get(i);
                if (i == 0) {
                    outerSbf.append(outer.m_leftSql).append(",").append("\n");
                    outerSbf.append(outer.m_rightSql).append(",").append("\n");
                    outerSbf.append(outer.m_condition);
                } else {
                    String currentOuterStr = outerSbf.toString();
                    outerSbf = new StringBuffer(PRES_FROM_PREFIX);
                    outerSbf.append(currentOuterStr).append(")} ").append(",").append("\n");
                    outerSbf.append(outer.m_rightSql).append(",").append("\n");
                    outerSbf.append(outer.m_condition);
                }
            }
        return outerSbf.toString();
    }

    public void setIsSubquery(boolean subquery) {
        m_isSubquery=subquery;
    }

    public void setInLineQuery(SingleQueryGroup query) {
        m_inLineQuery=query;
    }
}
