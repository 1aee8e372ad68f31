/*
 * Replaces a rule by deleting it and then adding it again from the same rule element.
 */
package com.sydalia.infra.downtime.requests;

import com.sydalia.shared.util.exception.PssInternalException;

public class DTRequestUpdateRule extends DTRequestDeleteRule {
    //---------------- method doWorkWithMonitor ----------------//
    public void doWorkWithMonitor() throws PssInternalException {
        deleteRule();

        DTRequestAddNewRule add = new DTRequestAddNewRule();
        add.setData(m_input, m_output, m_userId);
        // doWorkWithMonitor is called rather than doWork, so the add runs in the critical section
        // this request already holds instead of entering it again.
        add.doWorkWithMonitor();
    }

}
