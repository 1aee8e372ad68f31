/*
 * Creates a downtime rule from the request's rule child, stores it for the user, builds its
 * calendar and syncs the database, all inside the monitor held by the base class.
 */
package com.sydalia.infra.downtime.requests;

import com.sydalia.infra.downtime.rule.DTRule;
import com.sydalia.infra.downtime.rule.DTRuleFactory;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class DTRequestAddNewRule extends DTRequestWithMonitor {
    //---------------- method doWorkWithMonitor ----------------//
    public void doWorkWithMonitor() throws PssInternalException {
        Element ruleElement = m_input.getChild("rule");
        if (ruleElement == null) {
            throw new InfraException(null, "rule element missing");
        }

        DTRule rule = new DTRuleFactory(false).getRule(ruleElement);

        // The rule is stored before its calendar is built, and syncDb runs last, after both
        // changes.
        rule.addToDB(m_userId);
        rule.buildAllCalendar(null);
        rule.syncDb();
    }

}
