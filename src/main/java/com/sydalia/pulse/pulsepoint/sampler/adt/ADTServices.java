package com.sydalia.pulse.pulsepoint.sampler.adt;

import com.sydalia.pulse.pulseInfra.ivp.IVPMessage;
import com.sydalia.pulse.pulsepoint.sampler.IllegalInstanceOperationException;

import java.util.ArrayList;

/**
 * This interface holds the status of the monitored instances (captures 
 * an instant from in the system).
 */
public interface ADTServices {
    
    // getInstanceStatus return values
    public static final int UNKNOWN         = -1;
    /**
     * Status codes are also switch labels in ADTManager.InstanceADT.setStatus, so adding a code
     * requires a case there or it will be coerced to UNKNOWN.
     */
    public static final int INSTANCE_UP     = 0;
    public static final int COLLECTOR_DOWN = 1;
    public static final int INSTANCE_DOWN  = 2;

    
    /**
     * Add new instance to the list of the actual-downtime module to track 
     * The instance is added to the instances list, this method doesn't activate
     * the actual-downtime discovery
     *
     * @param instanceId
     * @param instanceName
     */
    public void addInstance(
            String instanceId, 
            String instanceName);
    
    /**
     * Remove an instance from the instances list
     * 
     * @param instanceId
     */
    public void removeInstance(
            String instanceId);
    
    /**
     * Set the status of an instance
     * 
     * @param instanceId
     * @param instanceStatus
     */
    public void setInstanceStatus(
            String instanceId, 
            int instanceStatus)  throws IllegalInstanceOperationException;
    
    public int getInstanceStatus(
            String instanceId) throws IllegalInstanceOperationException;

	  /**
	   * Returns diagnostic messages describing this component's state.
	   */
	  public ArrayList<IVPMessage> generateIVPMessages();

}
