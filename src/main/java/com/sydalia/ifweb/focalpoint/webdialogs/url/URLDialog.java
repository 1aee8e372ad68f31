/*
 * Sets up the generic DialogsMain for URL definitions. It fills in the predefined query names for
 * deleting, listing, inserting and updating definitions and rules, the predefined query file, the
 * logger name and the "ww" connection pool.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.url;

import com.sydalia.ifweb.focalpoint.webdialogs.DialogsMain;
import com.sydalia.ifweb.focalpoint.webdialogs.utils.DialogsException;
import com.sydalia.shared.util.communication.ServerClassInterface;

import org.jdom.Document;
import org.jdom.Element;

public class URLDialog extends DialogsMain implements ServerClassInterface {

    public URLDialog() {
        super();
        // Definition queries are given as arrays while rule queries are single names, matching the
        // field types set here.
        deleteDefPDQ = new String[] {"IS-delete-url"};
        deleteRuleByDefIdPDQ = "IS-delete-url-rule-by-def-id";
        deleteRuleByRuleIdPDQ = "IS-delete-url-rule-by-rule-id";
        getDefListPDQ = "IS-url-definitions-list";
        getRulesListPDQ = "IS-url-rules-list";
        insertDefPDQ = new String[] {"IS-url-set-def"};
        insertRulePDQ = "IS-url-set-rule";
        updateDefPDQ = new String[] {"IS-url-def-update"};
        updateRulePDQ = "IS-url-rule-update";
        predefinedFileName = "ps_ww_url_mapping_predefined_queries.xml";
        loggerName = "com.sydalia.dialogs";
        connPool = "ww";
    }

    @Override
    public Document setDefinition(Element queries) throws DialogsException {
        // handleRulesRegExp runs on the same queries element before the base setDefinition
        // receives it.
        handleRulesRegExp(queries);
        return super.setDefinition(queries);
    }
}
