/*
 * Builds a DataQuery from XML. The constructor creates a QueryXml with the header's correlation
 * mode, initial reads the query element's attributes, and addToQuery merges a query element into
 * that same QueryXml. addToQuery also collects value-filter predicates and links every where
 * predicate back to this DataQuery.
 */
package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.commonutils.PsiLogMsg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Element;

/**
 * <code>DataQueryXml</code> represent data query instance which is parsed from xml format.
 */

public class DataQueryXml extends DataQuery {
    public DataQueryXml(Header header) {
        super(header);
        query = new QueryXml(header.getCorolationMod());
    }

    /**
     * Initial DataQuery with the input query xml.
     * @param queryEle
     * @throws InsightException
     */
    public boolean initial(Element queryEle) throws InsightException {
        // An id attribute is required; without it the query cannot be named and an XML error is
        // raised.
        queryName = queryEle.getAttributeValue("id");
        if (queryName == "" || queryName == null)
            throw new InsightXMLException(new PsiLogMsg("3010114"));
        queryType = queryEle.getAttributeValue("query-type");
        // Boolean.valueOf is true only for "true" in any case, so a missing or other value gives
        // false.
        isOverTime = Boolean.valueOf(queryEle.getAttributeValue("over-time")).booleanValue();
        baselineCalc = Boolean.valueOf(queryEle.getAttributeValue("baseline")).booleanValue();
        // Returns the baseline flag so the caller can tell whether this query needs baseline data.
        return baselineCalc;
    }

    /**
     * Add other query xml to current data query object
     * @param queryEle
     * @throws InsightException
     */
    public void addToQuery(Element queryEle) throws InsightException{
        // The first non-null query-type, from initial or an earlier element, is kept.
        if (queryType == null)
            queryType = queryEle.getAttributeValue("query-type");
        ((QueryXml)query).addQuery(queryEle);

        if (queryEle.getChild("value-filters") != null){
            // A fresh list on each element that carries value-filters, so the last such element's
            // filters replace earlier ones.
            valueFilter = new ArrayList();
            ListIterator itr ;
            Element drillDownEle = queryEle.getChild("value-filters").getChild("drilldown");
            List  filterPredicateList;
            // Predicates under drilldown take precedence over predicates placed directly in
            // value-filters.
            if (drillDownEle != null)
                filterPredicateList = drillDownEle.getChildren("predicate");
            else
                filterPredicateList = queryEle.getChild("value-filters").getChildren("predicate");
            for ( itr = filterPredicateList.listIterator(); itr.hasNext();) {
                Predicate currPredicate = new PredicateXml();
                ((PredicateXml)currPredicate).initial((Element)itr.next());
                currPredicate.setParentDataQuery(this);
                valueFilter.add(currPredicate);
            }
        }

        // Walks the whole merged where clause on every call, so predicates added by earlier
        // elements are re-linked as well.
        if(query.whereClause != null) {
            for (Iterator liter = ((QueryXml)query).whereClause.iterator(); liter.hasNext();){
                Predicate pred = (Predicate) liter.next();
                pred.setParentDataQuery(this);
            }
        }
    }
}
