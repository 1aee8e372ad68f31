package com.sydalia.javaperf.runtime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Assigns stable, one-based indices to <code>LoggerDescriptor</code>s.
 */
public final class LoggerDescriptorManager
{
    /**
     *  Method getInstance.
     */
    public static LoggerDescriptorManager getInstance()
    {
        return LoggerDescriptorManager.instance;
    }

    /**
     *  Constructs a new <code>LoggerDescriptorManager</code>.
     */
    private LoggerDescriptorManager()
    {
        ;
    }

    /**
     *  Method indexOf.
     *
     *  @param loggerDescriptor [type=LoggerDescriptor]
     */
    public int indexOf(LoggerDescriptor loggerDescriptor)
    {
        // Index 0 is reserved for null; real descriptors get 1, 2, 3... in first-seen order and
        // keep it for the life of the manager.
        int index;

        if (loggerDescriptor == null)
        {
            index = 0;
        }
        else
        {
            // This first lookup holds the lock only for the get itself; a hit returns at once.
            Integer key = (Integer)loggerDescriptorToIndex.get(loggerDescriptor);

            if (key != null)
            {
                index = key.intValue();
            }
            else
            {
                synchronized (loggerDescriptorToIndex)
                {
                    // Checked again under the lock so two threads registering the same descriptor
                    // cannot both assign it a new index.
                    key = (Integer)loggerDescriptorToIndex.get(loggerDescriptor);

                    if (key != null)
                    {
                        index = key.intValue();
                    }
                    else
                    {
                        // Size plus one keeps indices one-based and matches the descriptor's
                        // position in loggerDescriptors after the add below.
                        key = new Integer(loggerDescriptors.size() + 1);
                        loggerDescriptorToIndex.put(loggerDescriptor, key);
                        loggerDescriptors.add(loggerDescriptor);
                        index = key.intValue();
                    }
                }
            }
        }

        return index;
    }

    /**
     *  Method get.
     *
     *  @param index [type=int]
     */
    public LoggerDescriptor get(int index)
    {
        LoggerDescriptor loggerDescriptor = null;

        // Out-of-range indices, including 0, return null rather than throwing.
        if (index >= 1 && index <= loggerDescriptors.size())
        {
            loggerDescriptor = (LoggerDescriptor)loggerDescriptors.get(index - 1);
        }

        return loggerDescriptor;
    }

    private final Map loggerDescriptorToIndex = Collections.synchronizedMap(new HashMap());

    private final List loggerDescriptors = new ArrayList();

    /**
     *  The <code>instance</code> field is an instance of
     *  <code>LoggerDescriptorManager</code> representing the singleton
     *  instance of this class.
     */
    private static final LoggerDescriptorManager instance = new LoggerDescriptorManager();

}
