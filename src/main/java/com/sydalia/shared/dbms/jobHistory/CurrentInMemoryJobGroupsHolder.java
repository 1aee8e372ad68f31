package com.sydalia.shared.dbms.jobHistory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * This class holds the current InMemoryJobGroup and the last set/reset times for each of the InMemoryAlarms.
 * this is an all-static singleton
 */
public class CurrentInMemoryJobGroupsHolder
{
    /** alarm ids of in memory jobs*/  
    static final int[]                                          m_inMemoryAlarms = { 73, 74, 70 };
    
    /**
     * SimpleDateFormat is not thread safe; toString is only reached from getCurrentJobGroup(int),
     * which is not synchronized, so two threads failing at once may share this formatter.
     */
    private static final SimpleDateFormat                       sdf              = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS 'GMT'Z");
    private final int                                           m_alarmId;
    private InMemoryJobGroup                                    m_imjg           = null;
    private Date                                                m_lastSetAt      = null;
    private Date                                                m_lastResetAt    = null;

    private CurrentInMemoryJobGroupsHolder(int alarmId)
    {
        m_alarmId   = alarmId;
    }
    
    /**
     * A null group counts as a reset: the reset time is stamped and the last set time kept. A
     * non-null group stamps the set time and clears the reset time, so at most one of the two
     * describes the current state.
     */
    private void setCurrentJobGroup(InMemoryJobGroup jobGroup)
    {
        m_imjg          = jobGroup;
        if (jobGroup == null)
        {
            m_lastResetAt   = new Date();
        }
        else
        {
            m_lastSetAt     = new Date();
            m_lastResetAt   = null;
        }
    }
    
    private InMemoryJobGroup getCurrentJobGroup()
    {
        return (m_imjg);
    }
    
    @Override
    public String toString()
    {
        // Either time may still be null (never set, or never reset since the last set), and the
        // string then shows "null" for it.
        String formattedSetTime     = null;
        if (m_lastSetAt != null)
            formattedSetTime    = sdf.format(m_lastSetAt);
        String formattedResetTime   = null;
        if (m_lastResetAt != null)
            formattedResetTime  = sdf.format(m_lastResetAt);
        return  ("Alarm id: " + m_alarmId + ", Last Set at: " + formattedSetTime + ", Last Reset at: " + 
                 formattedResetTime);
    }

    /**
     * static code
     */
    
    private static HashMap<Integer,CurrentInMemoryJobGroupsHolder>  m_alarmMap = null;
    
    /**
     * Initialize the static map of alarm ids to CurrentInMemoryJobGroupsHolders
     */
    public static synchronized void init()
    {
        // Only the first call builds the map; later calls keep the existing holders and their
        // current groups.
        if (m_alarmMap == null)
        {
            CurrentInMemoryJobGroupsHolder                      cimjgh      = null;
            // Each alarm in m_inMemoryAlarms gets one holder, so the map's key set is exactly that
            // array; any other id maps to null.
            m_alarmMap  = new HashMap<Integer,CurrentInMemoryJobGroupsHolder>(10);
            for (int alarmId : m_inMemoryAlarms)
            {
                cimjgh  = new CurrentInMemoryJobGroupsHolder(alarmId);
                m_alarmMap.put(alarmId,cimjgh);
            }
        }
    }
        
    /**
     * Set the current InMemoryJobGroup for the given alarm.
     * @param alarmId The given alarm
     * @param jobGroup The job group
     */
    public static synchronized void setCurrentJobGroup(int alarmId, InMemoryJobGroup jobGroup)
    {
        // Throws NullPointerException if init was never run or alarmId is not an in-memory alarm.
        m_alarmMap.get(alarmId).setCurrentJobGroup(jobGroup);
    }

    /**
     * reset the current InMemoryJobGroup for the given alarm.
     * @param alarmId The given alarm
     */
    public static synchronized void resetCurrentJobGroup(int alarmId)
    {
        // Same preconditions as setCurrentJobGroup: init must have run and alarmId must be an
        // in-memory alarm.
        m_alarmMap.get(alarmId).setCurrentJobGroup(null);
    }
    
    /**
     * get the current InMemoryJobGroup for the given alarm.
     * @param alarmId The given alarm
     * @return The current InMemoryJobGroup. This is never null
     * @throws RuntimeException if there is no current InMemoryJobGroup
     */
    public static InMemoryJobGroup getCurrentJobGroup(int alarmId)
    {
        // Not synchronized, unlike the setters, so it reads m_alarmMap and m_imjg without the
        // class lock; an unknown alarmId gives a NullPointerException on the next line.
        CurrentInMemoryJobGroupsHolder          cimjgh  = m_alarmMap.get(alarmId);
        InMemoryJobGroup                        imjg    = cimjgh.getCurrentJobGroup();
        if (imjg != null)
            return(imjg);
        else
            throw(new RuntimeException("Sequence Error. There is no current InMemoryJobGroup for " + 
                                       cimjgh.toString()));
    }
    
    /**
     * gets the current InMemoryJobGroup that has the given job group id
     * @param jobGroupId the job group id
     * @return the job group, or null if none of the current job groups has that id
     */
    public static synchronized InMemoryJobGroup getCurrentJobGroup(long jobGroupId)
    {
        // Scans all in-memory alarms; with only three entries a linear search is enough. The first
        // group whose id matches wins.
        for (CurrentInMemoryJobGroupsHolder cimjgh : m_alarmMap.values())
        {
            InMemoryJobGroup imjg    = cimjgh.getCurrentJobGroup();
            if (imjg != null)
            {
                if (imjg.getId() == jobGroupId)
                    return(imjg);
            }
        }
        return(null);
    }
    
    /**
     * is the given alarm id an in-memory alarm or not
     * @param alarmId The given alarm id
     * @return true iff it is 
     */
    public static boolean isInMemory(int alarmId)
    {
        // The only static entry point that initializes lazily; the setters and getters depend on
        // this or an explicit init having run first.
        if (m_alarmMap == null)
            init();
        CurrentInMemoryJobGroupsHolder cimjgh = m_alarmMap.get(alarmId);
        if (cimjgh == null)
            return(false);
        else
            return(true);
    }
}
