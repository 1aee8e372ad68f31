/*
 * Returns the downtime calendar for a time window, after first bringing the calendar data up to
 * the window's end.
 */
package com.sydalia.infra.downtime.requests;

import com.sydalia.infra.downtime.DTCalendar;
import com.sydalia.infra.downtime.DTTime;
import com.sydalia.infra.downtime.DTUpdater;
import com.sydalia.infra.downtime.DTUtils;
import com.sydalia.shared.util.exception.PssInternalException;

public class DTRequestGetCalendar extends DTRequest {

    //---------------- method doWork ----------------//
    public void doWork() throws PssInternalException {
        DTTime fromTime = DTUtils.getSubElementDTTime(m_input, "start-time");
        DTTime toTime = DTUtils.getSubElementDTTime(m_input, "end-time");

        // Update the calendar up to the last time requested.
        (new DTUpdater()).update(toTime, null);

        DTCalendar calendar = new DTCalendar(fromTime, toTime);
        // instance-id takes precedence over technology-code when both are present. With neither,
        // every entry in the window is loaded; a request carrying only technology-code loads by
        // technology.
        String instanceId = m_input.getChildText("instance-id");
        String technologyCode = m_input.getChildText("technology-code");

        if (instanceId != null) {
            calendar.loadByInstance(instanceId);
        } else if (technologyCode != null) {
            calendar.loadByTechnology(technologyCode);
        } else {
            calendar.loadAll();
        }

        m_output.addContent(calendar.toXML());
    }
}
