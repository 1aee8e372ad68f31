/*
 * Serializable aggregated data that appends itself as XML to a buffer for a given JVM id.
 */
package com.sydalia.javaperf.lib.aggregator;

import java.io.Serializable;

public interface AggregatorData extends Serializable
{
    public void appendXML(StringBuffer buff, int jvmID);
        
}
