/*
 * Lists downtime rules for the requesting user, filtered by instance or technology, and appends
 * them to the response.
 */
package com.sydalia.infra.downtime.requests;

import com.sydalia.infra.downtime.rule.DTRules;
import com.sydalia.shared.util.exception.PssInternalException;

public class DTRequestGetRules extends DTRequest {

    //---------------- method doWork ----------------//
    public void doWork() throws PssInternalException {
        DTRules rules = new DTRules(m_userId);
        String instanceId = m_input.getChildText("instance-id");
        String technologyCode = m_input.getChildText("technology-code");

        // Same precedence as the calendar request: instance-id first, then technology-code,
        // otherwise all rules.
        if (instanceId != null) {
            rules.loadByInstance(instanceId);
        } else if (technologyCode != null) {
            rules.loadByTechnology(technologyCode);
        } else {
            rules.loadAll();
        }

        m_output.addContent(rules.toXML());
    }
}
