package com.sydalia.db.query;

import com.sydalia.db.shared.XMLUtils;

import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * Represents a query selection rule (ignore and have entities) and the table
 * associated with it
 */
public class QuerySelectionItem {

    public static final String IGNORE = "ignore-entities";
    public static final String HAVE = "have-entities";
    public static final String TABLE = "table-name";
    public static final String IS_STATISTICS = "is_statistics";
    public static final String TABLE_SHORT_NAME = "table-short-name";
    public static final String QUERY_NAME = "query-name";

    private static final Set queryMandatoryElementTags = 
        new HashSet(Arrays.asList(new String[] {IGNORE, HAVE, TABLE, QUERY_NAME}));

    private String tableName;
    private boolean isStatistics = true;
    private String tableShortName;
    private String queryName;
    private BitSet ignoreEntities = null;
    private BitSet haveEntities = null;

    /**
     * Throws when a mandatory child is missing or an entity name is unknown.
     */
    public QuerySelectionItem(Element el, Map entities) {
        XMLUtils.validateElements(queryMandatoryElementTags, el.getChildren());

        ignoreEntities = createBitSet(el.getChildText(IGNORE), entities);
        // This way a requested entity type 0 never affects matching.
        ignoreEntities.set(0); // entity type 0 is always ignored
        haveEntities = createBitSet(el.getChildText(HAVE), entities);

        Element tableEl = el.getChild(TABLE);
        tableName = tableEl.getText();
        String isStatAttrVal = 
            tableEl.getAttributeValue(IS_STATISTICS);
        if(isStatAttrVal != null && isStatAttrVal.equals("false")) isStatistics = false;
        tableShortName = el.getChildText(TABLE_SHORT_NAME);
        if (tableShortName == null){
            // When no short name is given, takes characters 2 to 5 of the table name, so the name
            // must be at least 6 characters long or substring throws.
            tableShortName = tableName.substring(2,6);
        }
        queryName = el.getChildText(QUERY_NAME);
    }

    // format of entity list - comma or space separated
    private BitSet createBitSet(String entityList, Map entities) {
        BitSet bitSet = new BitSet();
        // Commas and spaces both act as separators; empty entries are skipped, so "a,,b" gives two
        // tokens.
        StringTokenizer st = new StringTokenizer(entityList, ", ");
        while(st.hasMoreTokens()) {
            String token = st.nextToken();
            Integer entityType = (Integer)entities.get(token); 
            if (entityType == null) throw 
                new IllegalArgumentException("Undefined entity type " + token);
            bitSet.set(entityType.intValue());
        }
        return bitSet;
    }

    /**
     * return name of the query
     */
    public String queryName() {
        return queryName;
    }

    /**
     * return name of the table associated with the query
     */
    public String tableName() {
        return tableName;
    }

    /**
     * defines short table name (4 chars of the table name by default)
     */
    public String tableShortName() {
        return tableShortName;
    }

    /**
     * false only when the table's is_statistics attribute is "false".
     */
    public boolean addSummaryLevel() {
        return isStatistics;
    }

    BitSet ignoreEntities() {
        return ignoreEntities;
    }

    BitSet haveEntities() {
        return haveEntities;
    }

}
