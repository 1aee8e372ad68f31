package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Iterator;
import java.util.List;

/**
 * Selects which metric properties are copied: scheduling, thresholds, actions, or 'all' for every
 * one.
 */
public class MetricPropertiesParameter extends AbstractListCliParameter
{
    public static final String NAME = "copy-from-instance-metric-properties";

    /**
     * These fields are created lazily by initParameters. Their values are held per thread, and
     * initParameters sets them on each thread's first query.
     */
    private ThreadLocal<Boolean> m_isScheduling = null;
    private ThreadLocal<Boolean> m_isThresholds = null;
    private ThreadLocal<Boolean> m_isActions = null;

    /**
     * @param originalValue
     * @throws PssInternalException
     */
    public MetricPropertiesParameter (String originalValue) throws PssInternalException
    {
        super (NAME, originalValue);

    }
    /* (non-Javadoc)
     * @see com.sydalia.alerts.settings.cli.parameters.CliParameter#getValidatorName()
     */
    @Override
    public String getValidatorName ()
    {
        return "copy-from-instance-metric-properties";
    }

    /**
     * @return TRUE if metric properties will be copied: scheduling.
     * @throws PssInternalException
     */
    public boolean isScheduling () throws PssInternalException
    {
        if (m_isScheduling == null || m_isScheduling.get () == null)
        {
            synchronized (this)
            {
                initParameters ();
            }
        }
        // Each thread gets its values set by initParameters before reading them.
        return m_isScheduling.get ().booleanValue ();
    }

    /**
     * @return TRUE if metric properties will be copied thresholds.
     * @throws PssInternalException
     */
    public boolean isThresholds () throws PssInternalException
    {
        if (m_isThresholds == null || m_isThresholds.get () == null)
        {
            synchronized (this)
            {
                initParameters ();
            }
        }
        return m_isThresholds.get ().booleanValue ();
    }

    /**
     * @return TRUE if metric properties will be copied: actions.
     * @throws PssInternalException
     */
    public boolean isActions () throws PssInternalException
    {
        if (m_isActions == null || m_isActions.get () == null)
        {
            synchronized (this)
            {
                initParameters ();
            }
        }
        return m_isActions.get ().booleanValue ();
    }

    private synchronized void initParameters () throws PssInternalException
    {
        // The fields are created only once. Creating all three fields together keeps them
        // consistent with each other.
        if (m_isActions == null || m_isThresholds == null || m_isScheduling == null)
        {
            m_isActions = new ThreadLocal<Boolean> ();
            m_isThresholds = new ThreadLocal<Boolean> ();
            m_isScheduling = new ThreadLocal<Boolean> ();
        }
        if (m_isActions.get () == null || m_isThresholds.get () == null || m_isScheduling.get () == null)
        {
            // 'all' turns on all three properties without reading the list.
            if (getAllIndication ().equals ("1"))
            {
                m_isActions.set (Boolean.TRUE);
                m_isThresholds.set (Boolean.TRUE);
                m_isScheduling.set (Boolean.TRUE);
            }
            else
            {
                m_isActions.set (Boolean.FALSE);
                m_isThresholds.set (Boolean.FALSE);
                m_isScheduling.set (Boolean.FALSE);
                // Unknown names are ignored, and a repeated name changes nothing. Example:
                // "actions,THRESHOLDS" sets thresholds and actions true and leaves scheduling
                // false.
                List<String> metricProperties = getValues ();
                Iterator it = metricProperties.iterator ();
                while (it.hasNext ())
                {
                    String metricProperty = (String) it.next ();
                    if (metricProperty.equalsIgnoreCase ("scheduling"))
                    {
                        m_isScheduling.set (Boolean.TRUE);
                    }
                    else
                    {
                        if (metricProperty.equalsIgnoreCase ("thresholds"))
                        {
                            m_isThresholds.set (Boolean.TRUE);
                        }
                        else
                        {
                            if (metricProperty.equalsIgnoreCase ("actions"))
                            {
                                m_isActions.set (Boolean.TRUE);
                            }
                        }
                    }
                }
            }
        }
    }
}
