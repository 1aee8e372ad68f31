package com.sydalia.autodiscovery.injection;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.session.InfraSessionWrapper;

/**
 * The machine factory
 */
public class MachineFactory
{

    /**
     * create a machine implementation according to the infra session
     * 
     * @param session remote session to infra machine
     * 
     * @return Machine instance
     * 
     * @throws ADException if an illegal os type is defined for the machine
     */
    public static Machine createMachine(InfraSessionWrapper session) throws ADException
    {
        // The OS type is compared case-insensitively, so "UNIX" and "Windows" both match. Any
        // other value, including an empty one, throws an ADException with code 1.
        if (session.getHostOSType().equalsIgnoreCase("unix"))
        {
            return new UnixMachine(session);
        } else if (session.getHostOSType().equalsIgnoreCase("windows"))
        {
            return new WindowsMachine(session);
        } else
        {
            throw new ADException("Unable to create machine for unknown machine:" + session.getHostName() + " OS type: "
                    + session.getHostOSType(), ADException.GENERAL_PROBLEM);
        }
    }

}
