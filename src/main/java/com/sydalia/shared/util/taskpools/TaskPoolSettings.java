package com.sydalia.shared.util.taskpools;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.PrintStream;

import org.jdom.Element;

/**
 * this class is used to manage settings for a task pool. the settings should be valid.
 * these settings can be loaded from registry or constructed manually.
 * a name is provided to make sure all pools and prints would know what pool we are referring to.
 */
public class TaskPoolSettings
{
    private String m_name;
    private int m_minThreadsAmount;
    private int m_maxThreadsAmount;
    /**
     * Example: min 2, max 10, spare 3 lets up to 5 idle threads stay; a sixth idle thread stops.
     */
    private int m_maxSpareThreadsAmount;

    /**
     * min amount of threads that should be created and alive
     * max amount of live threads
     * max amount of spare threads allowed (spare=live-working-min).
    */
    public TaskPoolSettings(String name,int min,int max,int spare)
    {
        m_name = name;
        m_minThreadsAmount = min;
        m_maxThreadsAmount = max;
        m_maxSpareThreadsAmount = spare;
    }

    /**
     * this constructor is used to create a valid pool and load settings from XML element (should be full).
     * @param settings
     * @throws PssInternalException
     */
    public TaskPoolSettings(Element settings)
        throws PssInternalException
    {
        if (settings == null)
            throw new InfraException(null,"null settings provided");

        // The element name becomes the pool name, so it matches the name used to look the pool up.
        m_name = settings.getName();
        // All three values are required; a missing child throws InfraException, and non-numeric
        // text throws NumberFormatException.
        m_minThreadsAmount = getChildIntNotNull(settings,"min-threads");
        m_maxThreadsAmount = getChildIntNotNull(settings,"max-threads");

        m_maxSpareThreadsAmount = getChildIntNotNull(settings,"spare-threads");
    }

    private int getChildIntNotNull(Element main,String name)
        throws PssInternalException
    {
        String value = getChildTextNotNull(main,name);
        return new Integer(value).intValue();
    }

    private String getChildTextNotNull(Element main,String name)
        throws PssInternalException
    {
        String result = main.getChildText(name);
        if (result == null)
            throw new InfraException(null,"missing settings (" + name + ")");

        return result;
    }

    public String getName()
    {
        return m_name;
    }

    public int getThreadAmountMin()
    {
        return m_minThreadsAmount;
    }

    public int getThreadAmountMax()
    {
        return m_maxThreadsAmount;
    }

    public int getThreadAmountSpareMax()
    {
        return m_maxSpareThreadsAmount;
    }

    public void print(PrintStream out)
    {
        out.println("Pool              : " + m_name);
        out.println("Min threads       : " + m_minThreadsAmount);
        out.println("Max threads       : " + m_maxThreadsAmount);
        out.println("Max spare threads : " + m_maxSpareThreadsAmount);
    }
}
