/*
 * Looks up display text for sets of numeric ids and merges the returned rows back into the
 * caller's map. Each public lookup turns the map's keys into an SQL IN list, runs one query
 * through runQuery, and writes the result rows into the same map it was given, which it then
 * returns. runQuery turns query or database errors into InsightException and returns null when no
 * rows come back, so the fill steps treat null as nothing found.
 */
package com.sydalia.insight.jfrd.response;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

public class STCTextProvider {
    /**
     * Returns the row elements under rowset, or null when the row count is zero. Error codes above
     * zero, or rows reported with no rowset element, raise InsightException; a failure thrown by
     * the query call itself is logged and rethrown unchanged.
     */
    private List runQuery(String sql) throws InsightException {
        Document dbResponse;
        try {
            dbResponse = QueryUtil.execSingleFreeQuery("1", sql, null, -1, -1, 0, "IS", true, true);
        } catch (InsightException e) {
            PsiLog.logError(new PsiLogMsg("3010040"), e);
            throw e;
        }
        PsiLog.printXmlDoc(PsiConstants.PSI_STC_FINE, dbResponse, true);
        if (QueryUtil.getQueryErrorCode(dbResponse) > 0 || QueryUtil.getQueryDbErrorCode(dbResponse) > 0) {
            PsiLog.logDebug(PsiConstants.PSI_STC_FINE, new PsiLogMsg("3010040"));
            throw new InsightException(new PsiLogMsg("3010040"));
        }

        if (QueryUtil.rowCount(dbResponse) > 0) {
            if (dbResponse.getRootElement().getChild("rowset") == null)
                throw new InsightException(new PsiLogMsg("3010040"));
            List rows = dbResponse.getRootElement().getChild("rowset").getChildren(
                    "row");
            return rows;
        }
        return null;
    }

    /**
     * Parses the trimmed id as a BigDecimal and prints it without an exponent, so " 1.50" becomes
     * "1.50" and "1E3" becomes "1000"; non-numeric text throws NumberFormatException before any
     * SQL is built.
     */
    private static String toNumericLiteral(String id) {
        return new BigDecimal(id.trim()).toPlainString();
    }

    /**
     * Builds a bracketed list, e.g. {"7","12"} gives "(7,12)". The set must be non-empty: the
     * closing step overwrites the last character, which for an empty set is the opening bracket.
     */
    private String prepareIdsParameters(Set<String> ids) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("(");
        for (Iterator<String> iter = ids.iterator(); iter.hasNext(); ) {
            buffer.append(toNumericLiteral(iter.next()));
            buffer.append(",");
        }
        buffer.setCharAt(buffer.length() - 1, ')');
        return buffer.toString();
    }

    /**
     * Each row goes into the inner map keyed by its DIM_ID text, which is created when absent, so
     * a returned DIM_ID that textually matches no existing key adds a new entry. Every child
     * column, DIM_ID included, is stored under its element name and replaces any earlier value.
     */
    private Map<String, Map<String, String>> fillTextIntoMap(List rows, Map<String, Map<String, String>> idsMap) {
        if (rows == null) return idsMap;
        for (Iterator iter = rows.iterator(); iter.hasNext(); ) {
            Element row = (Element) iter.next();
            String id = row.getChildText("DIM_ID");
            if (id == null) continue;

            Map<String, String> map = idsMap.get(id);
            if (map == null) {
                map = new HashMap<String, String>();
                idsMap.put(id, map);
            }


            List<Element> columns = row.getChildren();
            if (columns == null) continue;

            for (int i = 0; i < columns.size(); i++) {
                Element column = columns.get(i);
                String colValue = column.getText();
                String colName = column.getName();
                map.put(colName, colValue);
            }

        }
        return idsMap;
    }

    public Map<String, Map<String, String>> getWebTextForIds(Map<String, Map<String, String>> idsMap)
            throws InsightException {
        // An empty map must return here, since prepareIdsParameters cannot build a list from no
        // ids.
        if (idsMap.isEmpty()) return idsMap;
        Set<String> ids = idsMap.keySet();
        String inPart = prepareIdsParameters(ids);
        // The aliases give every view lookup the same DIM_ID, ACTIVITY_NAME, ACTIVITY_ADD_TEXT and
        // LAUNCH_CODE keys, which lets fillTextIntoMap serve all three.
        String sql = "SELECT WWDV_ID DIM_ID, WWDV_NAME ACTIVITY_NAME, WWDV_PAGE_TITLE  ACTIVITY_ADD_TEXT, WWDV_LAUNCH_HASH_CODE  LAUNCH_CODE FROM PW_WWDV_DIMENSION_VIEW WHERE WWDV_ID in " + inPart;
        List rows = runQuery(sql);
        return fillTextIntoMap(rows, idsMap);
    }

    public Map<String, Map<String, String>> getJETextForIds(Map<String, Map<String, String>> idsMap)
            throws InsightException {
        if (idsMap.isEmpty()) return idsMap;
        Set<String> ids = idsMap.keySet();
        String inPart = prepareIdsParameters(ids);

        String sql = "SELECT JEDV_ID DIM_ID, JEDV_NAME ACTIVITY_NAME, JEDV_TEXT ACTIVITY_ADD_TEXT, JEDV_LAUNCH_HASH_CODE  LAUNCH_CODE FROM PW_JEDV_DIMENSION_VIEW WHERE JEDV_ID in " + inPart;
        List rows = runQuery(sql);
        return fillTextIntoMap(rows, idsMap);
    }

    public Map<String, Map<String, String>> getDNTextForIds(Map<String, Map<String, String>> idsMap)
            throws InsightException {
        if (idsMap.isEmpty()) return idsMap;
        Set<String> ids = idsMap.keySet();
        String inPart = prepareIdsParameters(ids);

        String sql = "SELECT DNDV_ID DIM_ID, DNDV_NAME ACTIVITY_NAME, DNDV_TEXT ACTIVITY_ADD_TEXT, DNDV_LAUNCH_HASH_CODE  LAUNCH_CODE FROM PW_DNDV_DIMENSION_VIEW WHERE DNDV_ID in " + inPart;
        List rows = runQuery(sql);
        return fillTextIntoMap(rows, idsMap);
    }

    /**
     * Replaces the value of each hash key that has a matching row with its WWAU_NAME, which is
     * null when that column is missing; keys with no matching row keep their values.
     */
    public Map<String, String> getWebUsersNames(Map<String, String> idsMap)
            throws InsightException {
        if (idsMap.isEmpty()) return idsMap;
        StringBuffer buffer = new StringBuffer();
        buffer.append("(");
        for (Iterator<String> iter = idsMap.keySet().iterator(); iter.hasNext(); ) {
            buffer.append(toNumericLiteral(iter.next()));
            buffer.append(",");
        }
        buffer.setCharAt(buffer.length() - 1, ')');
        String strInParam = buffer.toString();

        String sql = "SELECT WWAU_HASH , WWAU_NAME FROM PW_WWAU_STS_APPLICATION_USER WHERE WWAU_HASH in " + strInParam;
        List rows = runQuery(sql);
        if (rows == null)
            return idsMap;

        for (Iterator iter = rows.iterator(); iter.hasNext(); ) {
            Element row = (Element) iter.next();
            String id = row.getChildText("WWAU_HASH");
            String text = row.getChildText("WWAU_NAME");
            if (id == null) continue;
            idsMap.put(id, text);
        }
        return idsMap;
    }
}
