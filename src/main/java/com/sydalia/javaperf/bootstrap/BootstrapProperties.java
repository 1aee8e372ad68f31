package com.sydalia.javaperf.bootstrap;

/**
 * The properties the agent and the UI are started with: the JVM system
 * properties (indepth.j2ee.home, indepth.j2ee.server, file.separator, ...).
 * Values set here go into the system properties too, so that the JDK
 * (e.g. javax.xml.parsers.DocumentBuilderFactory) and every later reader
 * see them.
 * <p>
 * One instance per process, held by {@link Bootstrap}.
 */
public class BootstrapProperties
{
    /**
     * Returns the process-wide properties held by the Bootstrap singleton.
     */
    public static BootstrapProperties getInstance ()
    {
        return Bootstrap.getInstance().getBootstrapProperties();
    }

    BootstrapProperties ()
    {
    }

    /**
     * Returns the value of the named property, or null if it is not set.
     */
    public String getProperty (final String name)
    {
        return System.getProperty(name);
    }

    /**
     * Returns the value of the named property, or defaultValue if it is not set.
     */
    public String getProperty (final String name, final String defaultValue)
    {
        return System.getProperty(name, defaultValue);
    }

    /**
     * Sets the named property and returns its previous value, or null if it had none.
     */
    public String setProperty (final String name, final String value)
    {
        return System.setProperty(name, value);
    }
}
