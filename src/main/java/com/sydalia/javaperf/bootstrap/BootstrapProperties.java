package com.sydalia.javaperf.bootstrap;

/**
 * The properties the agent and the UI are started with: the JVM system
 * properties (indepth.j2ee.home, indepth.j2ee.server, file.separator, ...).
 * Values set here go into the system properties too, so that the JDK
 * (e.g. javax.xml.parsers.DocumentBuilderFactory) and every later reader
 * see them.
 * <p>
 * Every instance reads and writes the same system properties, so the one
 * returned by getInstance() and the one held by {@link Bootstrap} agree.
 */
public class BootstrapProperties
{
    private static final BootstrapProperties instance = new BootstrapProperties();

    /**
     * Returns the process-wide bootstrap properties. It does not go through
     * Bootstrap, so it can be used while Bootstrap itself is being initialized
     * (the bootstrap trace reads its level from here).
     */
    public static BootstrapProperties getInstance ()
    {
        return instance;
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
