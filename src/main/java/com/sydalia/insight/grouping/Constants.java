/*
 * Holds names shared across the grouping package: the logger name, file names, the
 * ~tech~/~name~/~id~ placeholders, the attribute names read from each dictionary field element,
 * table, column and query names, and a line-separator helper. Dictionary.Field reads the attribute
 * names and fills in the placeholders when it builds each field.
 */
package com.sydalia.insight.grouping;

class Constants
{
    final static String LOGGER_NAME = "grouping";
    final static String CONTROL_TABLE = "groupingControlTable.xml";
    /**
     * Placeholder tokens. Dictionary.Field maps them to the source element name, the field's name
     * attribute and the field element name, then substitutes them into its table, column and
     * expression attributes.
     */
    final static String TECH_PATTERN = "~tech~";
    final static String NAME_PATTERN = "~name~";
    final static String ID_PATTERN = "~id~";
    /**
     * Attribute names read by Dictionary.Field. dim-table, dim-id, dim-val, grp-table and
     * grp-dim-id must be present. Exactly one of grp-grp-id and grp-grp-name must be present. The
     * rest are optional.
     */
    final static String NAME_ATTR = "name";
    final static String DIM_TABLE_ATTR = "dim-table";
    final static String DIM_ID_ATTR = "dim-id";
    final static String DIM_VAL_ATTR = "dim-val";
    final static String DIM_EXP_ATTR = "dim-exp";
    final static String DIM_TIMESTAMP_ATTR = "dim-timestamp";
    final static String DIM_WHERE_ATTR = "dim-where";
    final static String GRP_TABLE_ATTR = "grp-table";
    final static String GRP_DIM_ID_ATTR = "grp-dim-id";
    final static String GRP_GID_ATTR = "grp-grp-id";
    final static String GRP_GNAME_ATTR = "grp-grp-name";
    final static String CHECK_LAST_ID_ATTR = "check-last-id";
    final static String GRP_RULE_ID_ATTR = "grp-rule-id";
    final static String CONNECTION_POOL = "groupingDialog";
    final static String PREDEFINED_FILE = "is_grouping_predefined_queries.xml";
    final static int TIMEOUT = 20000;
    final static String GET_GROUPING_DEF_QUERY = "IS-get-grouping-def";
    final static String GET_CHANGED_GROUPS_QUERY = "IS-get-changed-groups";
    final static String GROUP_DEFS_TABLE = "PS_INGD_GROUPS_DEFS";
    final static String GROUP_RULES_TABLE = "PS_INGR_GROUPS_RULES";
    final static String GROUP_DEFS_PK = "INGD_ID";
    final static String GROUP_RULES_FK_DEFS = "INGR_INGD_ID";
    final static String GRP_TECHS_PARAMETER = "~grp_techs~";
    final static String GRP_IDS_PARAMETER = "~grp_ids~";
    final static int DEFAULT_COMMIT_BATCH_SIZE = 1000;

    /**
     * Group Definition XML Defines
     */
    public static final String GROUP_DEF_SOURCE_ELEMENT = "SOURCE";
    public static final String GROUP_DEF_IDENTIFIER_ELEMENT = "IDENTIFIER";
    public static final String GROUP_DEF_GROUP_NAME_ELEMENT = "GROUP_NAME";
    public static final String GROUP_DEF_GROUPID_ELEMENT = "GROUPID";
    public static final String GROUP_DEF_DEFENITION_ELEMENT = "DEFINITION";
    public static final String GROUP_DEF_RULEID_ELEMENT = "RULE_ID";


    /**
     * Returns the platform line separator. If reading the system property throws, it keeps the
     * "\n" default.
     */
    public static String newLine()
    {
        String newLine = "\n";
        try {
            newLine = System.getProperty("line.separator");
        } catch (Exception e)
        {
        }
        return newLine;
    }
}
