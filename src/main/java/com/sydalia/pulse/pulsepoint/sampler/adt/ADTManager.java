package com.sydalia.pulse.pulsepoint.sampler.adt;

import com.sydalia.pulse.pulseInfra.ivp.IVPInfoMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPSupportable;
import com.sydalia.pulse.pulsepoint.sampler.IllegalInstanceOperationException;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This component is reponsible for holding the actual downtime status
 * of the monitored instances (captures an instant from in the system). 
 * In order to support the capturing of the actual downtime of an instance
 * the ADTManager component allows reporting the status of each instance:
 * <ul>
 *   <li> Up. The downtime module doesn't need to operate as the instance
 *            sampling didn't fail.
 *   <li> Down. The instance database monitoring failed.
 *   <li> CollectorDown. Module or collector failure.
 * </ul>
 */
public class ADTManager implements ADTServices, IVPSupportable  {

	
    /**
     * A Component reserved logger.
     */
    public static LogServices rLogger = 
        LogWizard.getLogger(
			"com.sydalia.alerts.informpoint.sampler.adt", 
			"PU", "PUPNT", true);
       
    /***************************************************************************
     * Data Members
     **************************************************************************/
     
    private Map<String, InstanceADT> instances = Collections.synchronizedMap(new HashMap<String, InstanceADT>());

    
    /** Construct a new instance */ 
    
    public ADTManager()
    {
		super();
    }
    

    /***************************************************************************
     * ADTServices Implementation
     **************************************************************************/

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
		String instanceName)
	{
        // Adding an existing id is a no-op, so the instance keeps its current status and name
        // instead of being reset to UNKNOWN.
        if (instances.containsKey(instanceId))
        {
            if (rLogger.finerActive())
            {
    		      rLogger.finer(
                      "3521000: The Instance-(" +
                      instanceId                +
                      ") requested to be added to the instnaces list already exists");
            }
        }
        else
        {
            // New instances start in the UNKNOWN status until a status is first set.
            InstanceADT instance = new InstanceADT(instanceName);
            instances.put(instanceId, instance);
		  
            if (rLogger.finerActive())
            { 
    		      rLogger.finer(
                      "3521001: A new instance name-(" + 
                      instanceName                     + 
                      ") id-("                         +
                      instanceId                       +
                      ") was added to the instances list");
            }
        }
	}
	
    /**
     * Remove an instance from the instances list
     * 
     * @param instanceId
     */
	public void removeInstance(
		String instanceId)
	{
		// Removing an unknown id is only logged at finer level and does not throw.
		if (instances.containsKey(instanceId))
        {
            instances.remove(instanceId);
		  
            if (rLogger.finerActive())
            { 
    		      rLogger.finer(
                      "3521002: The Instance id-(" + 
                      instanceId                   + 
                      ") was removed from the instnaces list");
            }
        }
        else 
        {
            if (rLogger.finerActive())
            {
                   rLogger.finer(
                       "3521003: instance id-(" +
                       instanceId               +
                       ") was not found in instances list for removing");
            }
        }
	}
	
    /**
     * Set the status of an instance
     * 
     * @param instanceId
     * @param instanceStatus
     */
	public void setInstanceStatus(
		String instanceId, 
		int instanceStatus) throws IllegalInstanceOperationException
	{
        // Unlike add and remove, unknown ids here raise IllegalInstanceOperationException so
        // callers learn that the instance was never added.
        InstanceADT instance = instances.get(instanceId);
		if (instance != null)
        {
            instance.setStatus(instanceStatus);
		}
        else 
        {
            throw new IllegalInstanceOperationException("instance id-(" + 
                      instanceId + 
                      ") was not found in the instances list for setting the instance status");
		}
	}
	
    /**
     * Get the status of an instance. Throw IllegalInstanceOperationException
     * if the instance is not found in the instances list 
     * 
     * @param instanceId
     */
	public int getInstanceStatus(
		String instanceId) throws IllegalInstanceOperationException
	{
        // This initial value is never returned, because a missing instance throws.
        int status = ADTServices.UNKNOWN;
        
        InstanceADT instance = instances.get(instanceId);
		if (instance != null)
        {
            status = instance.getStatus();
		}
        else 
        {
             throw new IllegalInstanceOperationException("instance id-(" + 
                      instanceId + 
                      ") was not found in the instances list for getting the instance status");
		}
        // return the status or throw an exception 
        return status;
	}



    /***************************************************************************
     * InstanceADT internal hold class
     **************************************************************************/
    
    // An inner class to hold the status of each instance in the ADTManager
    public class InstanceADT {
        
        /**
         * Status is always one of the four ADTServices constants, because setStatus coerces
         * anything else to UNKNOWN.
         */
        private int status = ADTServices.UNKNOWN;
        private String instanceName;
        
        /** Construct a new InstaceADT */ 
	    public InstanceADT(String newInstanceName)
	    {
		    instanceName = newInstanceName;
        }
        
        
        /**
	     * get method for status
	     * @return int
	     */
	    protected synchronized int getStatus()
	    {
		    return status;
	    }
        
        /** 
	     * set method for status. Unknown values are logged and stored as UNKNOWN.
	     * @param int newStatus
	     */
        protected synchronized void setStatus(int newStatus)
	    {
            // Accepts only the four defined codes. Any other value, for example 7, is logged with
            // message 3521004 and stored as UNKNOWN instead of being rejected.
            switch (newStatus)
            {
               case ADTServices.INSTANCE_UP :
               case ADTServices.COLLECTOR_DOWN :
               case ADTServices.INSTANCE_DOWN :
               case ADTServices.UNKNOWN :status = newStatus; break;
               default: rLogger.log(LogServices.WARNING,
                       "3521004",
                       new Object[] {instanceName,new Integer(newStatus)});
                        status = ADTServices.UNKNOWN;
		            
		    }
        }
    }
    
    
//  apply the IVPSupportable interface
	
	   public ArrayList<IVPMessage> generateIVPMessages() {
		      ArrayList<IVPMessage> ar = new ArrayList<IVPMessage>(); 

              // The payload is this.toString(), which is not overridden here, so it carries only
              // the object identity and not the per-instance statuses.
              IVPMessage infoMessage = new IVPInfoMessage(
	    		  "com.sydalia.pulse.pulsepoint.sampler.adt", 
	    		  "_none_",
	    		  "The status of the actual downtime",
	    		  "TO_STRING_OBJECT_TYPE", 
                  this.toString() );
              ar.add(infoMessage);
     
              return ar;
	   }

	
	
    /***************************************************************************
     * APPENDIX
     **************************************************************************

       **************************************************************************
        * EXCEPTIONS                                                           
       **************************************************************************
   
     *   IllegalInstanceOperationException        Misuse of the ADT interface
     * 
     */
   
}
