/*
 * Names the XML elements and attributes used in dialog requests and responses, on top of the names
 * inherited from Tags.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.utils;

import com.sydalia.shared.util.xml.Tags;

public class DialogTags extends Tags {


    /**
     * Root element names for incoming requests and outgoing responses.
     */
    public static final String DIALOGS_REQUEST = "dialogs-request";
    public static final String METHOD = "method";
    public static final String LAST_UPDATED = "last_updated";
    /**
     * These status names are compared as plain strings against element or attribute values.
     */
    public static final String NEW = "new";
    public static final String UPDATE = "update";
    public static final String UNCHANGED = "unchanged";
    public static final String FILTER = "filter";
    public static final String OLD = "old";
    public static final String RULES = "rules";
    public static final String ENTITY = "entity";
    /**
     * XML names are case-sensitive, so "DEF_ID" and "def_id" are different names and both are
     * kept.
     */
    public static final String ID_UPPER = "ID";
    public static final String DEF_ID_UPPER = "DEF_ID";
    public static final String DEF_ID = "def_id";
    public static final String QUERY = "query";
    public static final String DIALOGS_RESPONSE = "dialogs-response";
    public static final String INIT = "init";
    public static final String CONDITION = "condition";
    public static final String PQ_FILE = "pq-file";
    public static final String ENTITIES = "entities";
    public static final String FOCAL = "focal";
    public static final String TABLE = "table";

    /**
     * The private constructor blocks instantiation and subclassing; the constants are read
     * statically.
     */
    private DialogTags() {
    }
}
