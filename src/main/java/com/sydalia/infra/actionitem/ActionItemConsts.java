package com.sydalia.infra.actionitem;

/**
 * Infra-structure Action items constants
 *
 */
public class ActionItemConsts {
    /**
     * Name of the XML file holding this package's queries.
     */
    public static final String QUERIES_FILE = "in_action_item.xml";
}
