package com.sydalia.pulse.pulsepoint.sampler;

import com.sydalia.pulse.pulseInfra.ivp.IVPSupportable;

/**
 * Instance Counter (IC) API. This interface lists all methods of the IC object. <br>
 * <br>
 * Function: ICService is the set of services provided by IC. <br>
 * <br>
 * Initialization, Execution and Termination: <br>
 * The ICService object must be initialized by the user before calling any of
 * its functions. <br>
 * <br>
 * 
 * @see ICManager
 */
public interface ICServices extends IVPSupportable {
    /**
     * This method execute ICService operation.<br><br>
     * This method increases the instances on the IC modoule,
     * and also adds the instance to other modules (ADT,PDT).
     *
     *@param instanceName	Instance name as it was read from the KM
     *@param instanceId		Instance id as received from KM
     */
    public void addInstance(String instanceId, String instanceName);

    /**
     * This method execute ICService operation.<br><br>
     * Removes the given instance counter from the IC module.
     * and removes the instance from other modules (ADT,PDT).
     *
     * @param instanceId		Instance id as received from the KM
     *
     * @exception IllegalInstanceOperationException Throws if the given instance oid doesn't exist in the module.
     */
    public void removeInstance(String instanceId) throws IllegalInstanceOperationException;

    /**
     * This method execute ICService operation.<br>
     * Dumps the internal information of the IC object
     *
     * @return The data in a string format.
     */
    public String dumpData();
} // end interface
