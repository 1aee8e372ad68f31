/*
 * Deletes the rule described by the request's rule child and syncs the database, under the monitor
 * taken by the base class.
 */
package com.sydalia.infra.downtime.requests;

import com.sydalia.infra.downtime.rule.DTRule;
import com.sydalia.infra.downtime.rule.DTRuleGeneral;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class DTRequestDeleteRule extends DTRequestWithMonitor {
    //---------------- method doWorkWithMonitor ----------------//
    public void doWorkWithMonitor() throws PssInternalException {
        deleteRule();
    }

    //---------------- method deleteRule ----------------//
    protected void deleteRule() throws PssInternalException {
        Element ruleElement = m_input.getChild("rule");
        if (ruleElement == null) {
            throw new InfraException(null, "rule element missing");
        }

        // A general rule object is built from the element, since only deletion and sync are needed
        // from it.
        DTRule rule = new DTRuleGeneral(ruleElement);

        rule.deleteFromDB(m_userId);
        rule.syncDb();
    }
}
