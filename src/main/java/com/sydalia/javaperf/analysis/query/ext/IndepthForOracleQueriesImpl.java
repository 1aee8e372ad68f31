/*
 * Looks up the hash values recorded for a SQL text on an application tier, through an
 * infrastructure query whose XML reply is parsed into strings. getHashValues0 creates a nested
 * HashValueQuery, passes the app-tier ID and the SQL text as named parameters, invokes the query
 * and returns the array that processResults collected. The query builds its request XML from those
 * two parameters. On a reply whose root is HSVapi version 1.0, it gathers the text of each
 * hash-value child.
 */
package com.sydalia.javaperf.analysis.query.ext;

import com.sydalia.javaperf.analysis.query.IndepthForOracleQueries;
import com.sydalia.javaperf.integration.query.InfrastructureQuery;
import com.sydalia.javaperf.integration.query.InfrastructureQueryException;
import com.sydalia.javaperf.integration.query.QueryParameter;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.xml.XMLEncoder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * The Class IndepthForOracleQueriesImpl.
 */
public class IndepthForOracleQueriesImpl extends IndepthForOracleQueries {

    @Override
    protected String[] getHashValues0(String appTierID, String sql) throws Exception {
        // A new query object is created on each call, so hashValues from one lookup never carries
        // over into another.
        HashValueQuery hashValueQuery = new HashValueQuery();
        hashValueQuery.invokeQuery(new QueryParameter[] {new QueryParameter("app-tier-id", appTierID),
                new QueryParameter("text", sql)});
        // Returns null when processResults left the array unassigned, for example on a null
        // document or a root that did not match. An empty array means a matching reply with no
        // hash-value children.
        return hashValueQuery.getHashValues();
    }

    /** The trace. */
    private static final Trace trace = Trace.getInstance(IndepthForOracleQueries.class);

    /**
     * Holds the result of a single lookup; getHashValues is meaningful only after invokeQuery has
     * run.
     */
    private static class HashValueQuery extends InfrastructureQuery {

        /** The hash values. */
        private String[] hashValues;

        /**
         * Instantiates a new hash value query.
         */
        HashValueQuery() {
            setServiceCode("or-get-hash-value");
            setAliasID("OR/FP");
            setAliasType("/product_n_code/");
        }

        @Override
        protected String buildQueryString(QueryParameter[] params) {
            // Both values are encoded before they are placed between the tags, giving
            // <root><app-tier-id>…</app-tier-id><text>…</text></root>.
            StringBuffer query = new StringBuffer();
            query.append("<root>");
            query.append("<app-tier-id>")
                    .append(XMLEncoder.encode(getParameterValue(params, "app-tier-id"))).append("</app-tier-id>");
            query.append("<text>").append(XMLEncoder.encode(getParameterValue(params, "text"))).append("</text>");
            query.append("</root>");
            return query.toString();
        }

        @Override
        protected void processResults(Document result) throws JDOMException, InfrastructureQueryException {
            if (result == null) {
                return;
            }

            Element root = result.getRootElement();
            // Any other root name or version leaves hashValues unassigned, so the caller gets null
            // rather than an empty array.
            if (root == null || !"HSVapi".equals(root.getName()) || !"1.0".equals(root.getAttributeValue("ver"))) {
                return;
            }

            List hashValuesBuilder = new LinkedList();
            // Only direct children of the root are scanned, in document order; elements with any
            // other name are skipped.
            Iterator ihashValue = root.getChildren().iterator();
            while (ihashValue.hasNext()) {
                Element hashValue = (Element)ihashValue.next();
                if ("hash-value".equals(hashValue.getName())) {
                    // JDOM's normalized text trims the value and collapses inner whitespace, so "
                    // 12  34 " becomes "12 34".
                    String hashValueText = hashValue.getTextNormalize();
                    trace.log(TraceLevel.DEBUG, this, "hash_value", hashValueText);
                    hashValuesBuilder.add(hashValueText);
                }
            }
            // A typed array is passed to toArray so the cast to String[] succeeds.
            hashValues = (String[])hashValuesBuilder.toArray(new String[0]);
        }

        public String[] getHashValues() {
            return hashValues;
        }
    }
}
