package com.sydalia.pulse.pulsepoint.sampler;

import com.sydalia.pulse.pulseInfra.ivp.IVPInfoMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPMessage;
import com.sydalia.pulse.pulsepoint.sampler.adt.ADTServices;
import com.sydalia.pulse.pulsepoint.sampler.pdt.PDTServices;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Instance-Counter Manager.<br>
 * The InformPoint is running on one host, but several PATROL Agents sends KM data to the InformPoint.<br>
 * By executing the "Data Relay Worker" class, it is possible that more than one KM repository is running on the same InformPoint,<br>
 * So this class handles the unique instances running on the InformPoint.<br>
 * It is responsible for adding, removing and managing the instances of the InformPoint.
 *
 * <br><br>
 * Functionality:
 * <br>
 * Instance represents the overall number of different applications from several KM repositories.<br>
 * This class responsible on counting the number of occurrences of an instance, managed by the InformPoint.
 * <br>
 * For example: if one instance is related to two different node, the class responsible for increasing the counter of that instance, and when removing the node,<br>
 * decrease the node counter. When the node counter becomes 0, there are no more nodes related to this instance, and the instance is ready to be removed.
 * <br><br>
 * The ADT and PDT modules are called to add the instance to their lists.<br><br>
 * When the counter of an instance becomes 0, the instance is removed from all modules (ADT,PDT).
 * <br><br>
 * This class implements ICServices, which extends IVPSupportable.
 *<br><br>
 * Initialization, Execution, and Termination:
 * <br>
 * This class should be initialized before executing the InformPoint.
 * 
 * @see IVPSupportable
 * @see ADTServices
 */
public class ICManager implements ICServices {
    /**
     * IC object description for IVP data dump.
     */
    private static final String IC_DESCRIPTION = "Instance Counter (IC) object.";
    /**
     * Handle to the LogServices object to write to the log.
     */
    private static LogServices rlogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.sampler", "PU", "PUPNT",
            true);
    /**
     * This map contains ICounter objects as values and instance ids as keys.
     * 
     * @see ICounter
     */
    private Map<String, ICounter> instances; // {String instance id as a key,ICounter obj as a value}
    /**
     * Handle to ADTServices object to enable add,remove instances in the addInstance and removeInstance methods of this object.
     * Will be received in the class constructor.
     * 
     * @see ADTServices#addInstance(String, String)
     * @see ADTServices#removeInstance(String)
     * @see #addInstance(String, String)
     * @see #removeInstance(String)
     */
    private ADTServices m_adt;
    /**
     * Handle to PDTServices object to enable add,remove instances in the addInstance and removeInstance methods of this object.
     * Will be received in the class constructor.
     * 
     * @see PDTServices#addInstance(String, String)
     * @see PDTServices#removeInstance(String)
     * @see #addInstance(String, String)
     * @see #removeInstance(String)
     */
    private PDTServices m_pdt;

    /**
     * Default constructor
     * 
     * @param adt ADTServices object to add and remove instances in.
     * @param pdt PDTServices object to add and remove instances in.
     */
    public ICManager(ADTServices adt, PDTServices pdt) {
        // Save handles
        m_adt = adt;
        // Both handles are used without null checks in addInstance and removeInstance.
        m_pdt = pdt;

        // Create the instance object
        instances = new HashMap<String,ICounter>();
    } // end constructor

    /**
     * ICServices method.<br>
     * If the given instance id is not in the HashMap, then ICounter object will be created and added to the HashMap,
     * and the given instance is added to the ADT and PDT objects.<br>
     * Otherwise, the ICounter object in the HashMap will be increased.
     *
     *@param instanceName	Instance name as it was read from the KM
     *@param instanceId		Instance id as received from KM
     * @see ICServices#addInstance(String, String)
     * @see ICounter
     */
    @Override
    public void addInstance(String instanceId, String instanceName) {
        // take the reference from the HashMap
        ICounter counter = instances.get(instanceId);

        // if the instance is not in the HashMap, add it; otherwise increase the instance number of nodes
        if (counter == null) {
            // update the object with a new IC element
            instances.put(instanceId, new ICounter());

            // log the event
            if (rlogger.finerActive())
                rlogger.finer("3526000: Instance " + instanceName + "(" + instanceId
                        + ") was added to Instance Counter IC module.");

            // add the instance to other modules
            m_adt.addInstance(instanceId, instanceName);
            // ADT and PDT are called only on the first add of an id; later adds only increase the
            // count.
            m_pdt.addInstance(instanceId, instanceName);
        } // end if
        else {
            // increase the number of nodes related to the instance
            counter.increase();

            // log the event
            if (rlogger.finerActive())
                rlogger.finer("3526001: Instance " + instanceName + "(" + instanceId
                        + "): Nodes counter increased. Now " + counter.counter
                        + " nodes are related to this instance.");
        } // end else
    } // end

    /**
     * ICServices method.<br>
     * If the given instance id is in the HashMap, then ICounter object will be decreased.<br>
     * If ICounter counter becomes 0 (zero), then the ICounter objects is released,
     * and the given instance is removed from the ADT module as well as the PDT module.
     *
     * @param instanceId		Instance id as received from the KM
     *
     * @exception IllegalInstanceOperationException If the given instance id is not in the HashMap.
     *
     * @see ICServices#removeInstance(String)
     * @see ICounter
     */
    @Override
    public void removeInstance(String instanceId) throws IllegalInstanceOperationException {
        // take the reference from the HashMap
        ICounter counter = instances.get(instanceId);

        // if the instance is not in the HashMap, this is an illegal operation
        if (counter == null) // means we got a problem
            throw new IllegalInstanceOperationException("No instance was found with " + instanceId + " id");

        // everything is fine, decrease the object counter
        boolean shouldRemove = counter.decrease();

        // log the event
        if (rlogger.finerActive())
            rlogger.finer("3526002: Instance (" + instanceId + "): Nodes counter decreased. Now "
                    + counter.counter + " nodes are related to this instance.");

        // check if the object should be removed from the HashMap
        if (shouldRemove) {
            // remove the instance from other modules
            m_adt.removeInstance(instanceId);
            // ADT and PDT are dropped before the map entry, and only when the count reaches 0.
            m_pdt.removeInstance(instanceId);

            // finally, remove the instance entity from the HashMap
            instances.remove(instanceId);
        } // end if
    } // end

    /**
     * ICServices method. For IVP usage,<br>
     * This method prints the internal data of the IC object.  
     * @return Data in a string format.
     * 
     * @see ICServices#dumpData()
     */
    @Override
    public String dumpData() {
        // local variables
        String retVal = "Instances Counter (IC) module data:\n-----------------------------------\n";

        // cycle through the existing instances, and print their current counters
        // go through the HashMap, and pull out all of the instances
        Iterator<String> it = instances.keySet().iterator();

        while (it.hasNext()) {
            // The map keys are instance ids, even though this local is named instanceName.
            String instanceName = it.next();

            ICounter counter = instances.get(instanceName);

            // Repeated string concatenation; the output order follows the HashMap and is not
            // fixed.
            retVal += "Instance-(" + instanceName + ") is related to " + counter.counter + " nodes\n";
        } // end while

        return retVal;
    } // end dumpData

    /**
     * IVPSupportable method. Generate IVP messages for the objects by generating
     * IVPInfoMessages.<br>
     * This method adds one ArrayList element to the messages array.<br>
     * This method can be enriched by adding more IVPInfoMessages to the messages array.
     *
     * @return An array with IVPMessages in it.
     * @see IVPSupportable#generateIVPMessages()
     */
    @Override
    public ArrayList<IVPMessage> generateIVPMessages() {
        // local variables
        ArrayList<IVPMessage> retVal = new ArrayList<>();

        // this module does not use other packages, lets dump its data
        // the IC module only holds instance list (ADT and PDT handle the patrol instances)
        IVPMessage icMessage = new IVPInfoMessage("com.sydalia.pulse.pulsepoint.sampler.ic", // the package name
                "_none_", // the object name (class+method name)
                IC_DESCRIPTION, // general class description
                "TO_STRING_OBJECT_TYPE", // the object type
                dumpData()); // the object's description for IVP (return of dumpData
        // A single message holding the dumpData text.
        retVal.add(icMessage);

        return retVal;
    } // end generateIVPMessages

    /**
     * Inner class
     *<br><br>
     * Handles count number of appearances of an instance running on the InformPoint.<br>
     * The class counts the number of occurrences for an instance while maintaining the instances.
     */
    static class ICounter {
        /**
         *  How many time(s) an instance is referenced for (running concurrently/are known to the InformPoint)
         */
        int counter;

        /**
         * Starts at 1 because a counter is only created for the first reference to an instance.
         */
        public ICounter() {
            counter = 1;
        } // end ICounter

        /**
         * Increases the internal counter.
         */
        public void increase() {
            counter++;
        } // end increase

        /**
         * Decreases the internal counter by one,
         * and if it becomes zero indicates that the relative instance is no more handled by the InformPoint.
         *
         *@return <code>true</code> if the counter becomes 0, false otherwise.
         *
         * @see ICServices#removeInstance(String)
         */
        public boolean decrease() {
            // Returns true only when the count moves from 1 to 0, so a count that goes below zero
            // never reports removal.
            counter--;
            // returns true if the counter reached 0
            if (counter == 0)
                return true;
            else
                return false;
        } // end decrease
    } // End class ICounter
} // end class
