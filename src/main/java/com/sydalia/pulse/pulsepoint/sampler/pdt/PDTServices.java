package com.sydalia.pulse.pulsepoint.sampler.pdt;

import com.sydalia.pulse.pulseInfra.ivp.IVPSupportable;
import com.sydalia.pulse.pulsepoint.sampler.IllegalInstanceOperationException;

/**
 * A common interface to the Planned Downtime Tracer (PDT) object.
 */
public interface PDTServices extends IVPSupportable {

    /**
     * Adds an instance to the PDT instances list.
     * This method must be invoked when any new instance who is
     * supposed to be checked for planned downtimes appeared.
     *
     * @param instanceId - an Id of the instance within the PULSE system
     * @param instanceName - a name of the instance within the PULSE system 
     */
    public void addInstance(String instanceId, String instanceName);
     
    
    /**
     * Removes an instance from the PDT instances list.
     * 
     * @param instanceId - an Id of the instance within the PULSE system
     */
    public void removeInstance(String instanceId);


    /**
     * This method checks if the given instance was planned to be
     * down at the period of samplePeriodStart through
     * samplePeriodEnd. If this is true the "true" value is returned.
     *
     * @param instanceId an Id of the instance within the PULSE system
     * @param samplePeriodStart beginning of sampling period
     * @param samplePeriodEnd end of sampling period
     *
     * @return true if instance with given instanceId was planned
     * to be down at the period of samplePeriodStart through samplePeriodEnd,
     * false - otherwise
     *
     * @throws IllegalInstanceOperationException - if no instance
     * with given instanceId is found
     */
    public boolean isPlannedDowntime(String instanceId, long samplePeriodStart, long samplePeriodEnd)throws IllegalInstanceOperationException;


    /**
     * This notification indicates that some PDPeriods changes were made.
     * It ensures that changes are checked at the next call
     * to isPlannedDowntime().
     */
    public void notifyPDTUpdate();

}
