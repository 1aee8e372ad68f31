/*
 * Configures the shared SLA dialog for availability definitions. Only a definition list query by
 * technology and a single update query are named. Every insert, delete and rule query is null, and
 * hasRules reports that there are no rules.
 */
package com.sydalia.infra.dialogs.sla;

import com.sydalia.shared.util.communication.ServerClassInterface;

public class AvailabilitySlaDialog extends SlaDialog implements ServerClassInterface {

    public static final String SERVICE_ID = "in-availability-sla";

    public AvailabilitySlaDialog() {

        deleteDefPDQ = null;
        deleteRuleByDefIdPDQ = null;
        deleteRuleByRuleIdPDQ = null;
        getDefListPDQ = "get-avl-slas-by-technology";
        getRulesListPDQ = null;
        insertDefPDQ = null;
        insertRulePDQ = null;
        updateDefPDQ = new String[] { "update-avl-sla" };
        updateRulePDQ = null;

        predefinedFileName = "in_sla_predefined_queries.xml";

        loggerName = "com.sydalia.dialogs";
    }

    /**
     * Reports that availability definitions carry no rules, which matches the null rule queries
     * set in the constructor.
     */
    protected boolean hasRules() {
        return false;
    }
    

}
