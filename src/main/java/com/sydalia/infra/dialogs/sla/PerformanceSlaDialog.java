/*
 * Configures the shared SLA dialog for performance definitions. It names a predefined query for
 * every definition and rule operation: delete, list, insert and update. The queries come from the
 * same predefined file the availability dialog uses. Saving a definition first hands the request
 * to handleRulesRegExp and then defers to the inherited save.
 */
package com.sydalia.infra.dialogs.sla;

import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Document;
import org.jdom.Element;

public class PerformanceSlaDialog extends SlaDialog implements ServerClassInterface
{
    
    public static final String SERVICE_ID = "in-performance-sla";
    
    public PerformanceSlaDialog() {
        
        deleteDefPDQ = new String[] { "IS-delete-sla" };
        deleteRuleByDefIdPDQ = "IS-delete-sla-rule-by-def-id";
        deleteRuleByRuleIdPDQ = "IS-delete-sla-rule-by-rule-id";
        getDefListPDQ = "IS-sla-definitions-list";
        getRulesListPDQ = "IS-sla-rules-list";
        insertDefPDQ = new String[] { "IS-sla-set-def" };
        insertRulePDQ = "IS-sla-set-rule";
        updateDefPDQ = new String[] { "IS-sla-def-update" };
        updateRulePDQ = "IS-sla-rule-update";
        
        predefinedFileName = "in_sla_predefined_queries.xml";
        
        loggerName = "com.sydalia.dialogs";
    }
    

    /**
     * Runs handleRulesRegExp on the request before the inherited setDefinition, so whatever it
     * changes in the rules is already in place when the definition is saved.
     */
    public Document setDefinition(Element queries) throws PssInternalException {
        
        handleRulesRegExp(queries);
        
        return super.setDefinition(queries);
    }  
    

}
