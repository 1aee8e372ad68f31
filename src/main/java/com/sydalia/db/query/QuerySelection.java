package com.sydalia.db.query;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Element;

/**
 * Selects the query to perform according to the requested entities,
 * matched against the ignore and have entities of each configured query.
 */

public class QuerySelection {
    public static final String QUERY = "query";

    private ArrayList /* QuerySelectionItem */ queries = new ArrayList();

    public QuerySelection(Element querySelectionSettings, Map entities) {
        Iterator i = querySelectionSettings.getChildren(QUERY).iterator();
        while (i.hasNext()) {
            Element queryEl = (Element)i.next();
            QuerySelectionItem q = new QuerySelectionItem(queryEl, entities);
            queries.add(q);
        }
    }

    /**
     * The first item in configuration order whose rule matches wins; returns null when none
     * matches.
     */
    public QuerySelectionItem findAppropriateQuery(BitSet requestedEntities) {
        // we do it in the dumbest way - just going through all queries and
        // searching for first satisfied (by ignore entities and have entities) condition
        Iterator i = queries.iterator();
        while (i.hasNext()) {
            QuerySelectionItem q = (QuerySelectionItem)i.next();
            // Cloning keeps the caller's set unchanged. After dropping ignored bits, XOR with the
            // have set leaves nothing only when the remaining requested entities equal the have
            // set exactly; e.g. requested {1,3}, ignore {0,3}, have {1} gives {}.
            BitSet workSet = (BitSet)requestedEntities.clone();
            workSet.andNot(q.ignoreEntities());
            workSet.xor(q.haveEntities());
            if (workSet.length() == 0) {
                return q;
            }
        }
        return null;
    }
}
