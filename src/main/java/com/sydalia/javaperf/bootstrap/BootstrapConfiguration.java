package com.sydalia.javaperf.bootstrap;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Holds the results of one lookup; only classes in this package can set the values.
 */
public final class BootstrapConfiguration
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    BootstrapConfiguration ()
    {
    }

    /**
     * Returns a File for the IndepthJ2EE HOME.
     */
    public File getIndepthJ2EEHome ()
    {
        return this.indepthJ2EEHome;
    }

    /**
     * Sets a File for the IndepthJ2EE HOME.
     */
    void setIndepthJ2EEHome (File indepthJ2EEHome)
    {
        this.indepthJ2EEHome = indepthJ2EEHome;
    }

    private File indepthJ2EEHome;

    /**
     * Returns a File for a server HOME.
     */
    public File getServerHome ()
    {
        // Null unless the lookup that found the home also yielded a server directory.
        return this.serverHome;
    }

    /**
     * Sets a File for a server HOME.
     */
    void setServerHome (File serverHome)
    {
        this.serverHome = serverHome;
    }

    private File serverHome;

    /**
     * Returns the server ID.
     */
    public String getServerID ()
    {
        // This is the name of the server directory, set together with serverHome.
        return this.serverID;
    }

    /**
     * Sets the server ID.
     */
    void setServerID (String serverID)
    {
        this.serverID = serverID;
    }

    private String serverID;

    @Override
    public String toString ()
    {
        // Prints name/value pairs in the form [indepthJ2EEHome, ..., serverHome, ..., serverID,
        // ...].
        return String.valueOf(Arrays.asList(new Object[]{"indepthJ2EEHome", this.indepthJ2EEHome, "serverHome", this.serverHome, "serverID", this.serverID}));
    }
}
