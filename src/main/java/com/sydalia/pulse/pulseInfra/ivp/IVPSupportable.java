package com.sydalia.pulse.pulseInfra.ivp;

import java.util.ArrayList;

/**
 * An entity that implements this interface should return list of IVPMessage
 * objects that reflect its operational state.
 */
public interface IVPSupportable {
    /**
     * Returns messages describing this entity's current operational state.
     */
    public ArrayList<IVPMessage> generateIVPMessages();
}
