/*
 * Holds one technology id and one metric id with the set of instance names they apply to;
 * RemoveActionsAction builds a map of these for RemoveActionsOperator.buildParameters.
 */
package com.sydalia.alerts.settings.cli.actions;

import java.util.Set;

public class TechnologyMetricInstancesContainer
{
    private String m_technologyId;
    private Set<String> m_instances;
    private String m_metricId;

    public TechnologyMetricInstancesContainer (String technologyId, String metricId, Set<String> instances)
    {
        m_metricId = metricId;
        m_technologyId = technologyId;
        m_instances = instances;
    }



    public String getMetricId ()
    {
        return m_metricId;
    }

    /**
     * Writes a header line and then three labelled lines; for example T1, M1 and a set {a, b} give
     * Technology ID:T1, Metric ID:M1, and Instances: followed by the set's own toString.
     */
    public String toString ()
    {
        StringBuffer sb = new StringBuffer ();
        sb.append ("TechnologyMetricInstancesContainer:\n")
            .append ("Technology ID:").append (m_technologyId);
        sb.append ("\nMetric ID:").append (m_metricId);
        sb.append ("\nInstances:").append (m_instances);
        return sb.toString ();
    }



    /**
     * Returns the stored set itself, so changes a caller makes are seen by this container.
     */
    public Set<String> getInstances ()
    {
        return m_instances;
    }



    public String getTechnologyId ()
    {
        return m_technologyId;
    }



    public void setInstances (Set<String> instances)
    {
        m_instances = instances;
    }

}
