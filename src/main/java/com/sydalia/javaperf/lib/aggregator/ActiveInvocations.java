package com.sydalia.javaperf.lib.aggregator;

import com.sydalia.javaperf.plugin.lib.util.StringUtilities;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class ActiveInvocations extends HashMap implements Serializable
{
    private static final long serialVersionUID = 7804786598476626929L;

    public ActiveInvocations()
    {
        super();
    }

    /**
     * Aggregates the data for a target method by adding the time spent in the method.  If the
     * method is not yet part of the data structure it is added and then aggregated
     * @param timeOffset milliseconds needed to offset the local time of an 
     * agent to that of the data log
     * @param pushEvent method event metadata
     * @param classMethod method or interesting point which is included in an unanalyzed context
     * @param startTime start time of the context interval in microseconds
     * @param endTime - end time of the target method in microseconds
     * @param threshold - target method response time threshold
     */
    public final void aggregate(
        long timeOffset,
        Event pushEvent,
        ClassMethod classMethod,
        long startTime,
        long endTime,
        long threshold)
    {
        // Keyed by ClassMethod, so identity-based string equality in ClassMethod decides which
        // entries merge.
        ActiveInvocation activeInvocation = (ActiveInvocation) this.get(classMethod);
        if (activeInvocation == null)
        {
            // The type is taken from the first event seen for this method; later events do not
            // change it.
            activeInvocation = new ActiveInvocation(pushEvent.type);
            this.put(classMethod, activeInvocation);
        }
            // The offset moves the agent's event time onto the log's clock before clipping to the
            // interval.
            activeInvocation.aggregate(pushEvent.eventTime + timeOffset, startTime, endTime, threshold);

    }

    public void appendString(StringBuffer retVal)
    {

        // <active_invocation>
        Iterator i = keySet().iterator();
        while (i.hasNext())
        {
            ClassMethod classMethod = (ClassMethod) i.next();
            ActiveInvocation activeInvocation = (ActiveInvocation) get(classMethod);

            retVal.append("<active_invocation ");

            AggregatorHelper.attribute(retVal, "arname", StringUtilities.encode(classMethod.toStringWithArgs()));
            AggregatorHelper.attribute(retVal, "type", activeInvocation.type);
            // Times are stored in microseconds and written in milliseconds. Example: 2500 becomes
            // "2.5".
            AggregatorHelper.attribute(retVal, "cats_time", Float.toString(activeInvocation.cats_time / 1000F));
            AggregatorHelper.attribute(retVal, "longrt_time", Float.toString(activeInvocation.longrt_time / 1000F));
            retVal.append("/>");
        }

    }

}
