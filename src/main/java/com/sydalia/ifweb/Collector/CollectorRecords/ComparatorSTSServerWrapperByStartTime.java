/*
 * Orders STS server record wrappers by the start time of the server record that each one wraps, in
 * ascending order.
 */
package com.sydalia.ifweb.Collector.CollectorRecords;

import java.io.Serializable;
import java.util.Comparator;

public class ComparatorSTSServerWrapperByStartTime implements Comparator<StsServerCollectorRecordWrapper>, Serializable
{
    private static final long serialVersionUID = 4815876382228977258L;

    public ComparatorSTSServerWrapperByStartTime()
    {
    }

    public int compare(StsServerCollectorRecordWrapper rec1,
                       StsServerCollectorRecordWrapper rec2)
    {
        // Both wrappers must hold a non-null server record, because its start time is read
        // directly. For example, 100 against 40 gives 60 and so 1.
        long nTimeDiff = rec1.getServerRecord().getStartTime() - rec2.getServerRecord().getStartTime();

        if (nTimeDiff < 0)
        {
            return -1;
        }
        else if (nTimeDiff > 0)
        {
            return 1;
        }

        return 0;
    }
}
