package com.sydalia.pulse.pulsefocal.logic;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.util.PssException;
import com.sydalia.pulse.pulsefocal.xml.Elements;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 
 * Contains all nodes in PulseFocal. Node hash: key is the node_id, value is the Node object.
 *
 */
public class Nodes
{
    /**
     * All nodes (machine name and instance) in Pulse.
     */
    public static Hashtable<String, Node> nodesList = new Hashtable<String, Node>();
        
    /**
     * Logger shared with FocalController.
     */
    private static LogServices rLogger = FocalController.rLogger;
    
    /**
     * Creates a node from the given elements and adds it to the nodes list.
     */
    public static synchronized void addNode(Elements elements)
    {
        String nodeId = elements.node_id;
        Node newNode = null;
        
        try
        {
            newNode = new Node();
            newNode.init(elements);
            // Hashtable rejects a null key, so a null node_id fails here and is logged by the
            // catch.
            nodesList.put(nodeId, newNode);
            rLogger.finer("3570074: New node-(" + nodeId + ") was added to the nodes list.");
        }
        catch(Exception e)
        {
            rLogger.log(LogServices.WARNING, "3570075", new Object[]{nodeId}, e);
        }
    }
       
    /**
     * Remove Node from list when received Remove_Node request, used when machine name or instance name have changed.
     * @param NodeId Node to remove.
     */
    public static synchronized void removeNode(String NodeId)
    {
        try{
              // Hashtable.remove on an unknown id is a no-op. Only a null id raises an exception
              // here.
              nodesList.remove(NodeId);
           }
           catch(Exception e){
              rLogger.log(LogServices.WARNING, "3570076",  
                          new Object[]{NodeId}, e);
           }
    }
        
    /**
     * Update current sample for metric in node.
     * <br/>Creates a node if needed by calling the getNodeAdd method.
     * @param elements The data used as reference for the getNodeAdd method, which is used to create a node if
     *        needed.
     * @exception PssException Thrown whenever there's a queue registration failure. it's thrown by the Node class.
     */
    public  static synchronized void updateSample(Elements elements) throws PssException
    {
        // Creates the node on first sample. Only PssException is passed to the caller; any other
        // failure is logged at finer level and the sample is dropped.
        try
        {
            Node node = getNodeAdd(elements);
            node.updateSample(elements);
        }        
        catch(PssException e)
        {
            // Rethrown so a queue registration failure reaches the caller, not the general catch
            // below.
            throw e;
        }
        catch(Exception e)
        {
            String errMsg = "3570077: Error performing an action for node ID:" + elements.node_id + ".\n" +
                            "Restart the relevant InformPoint.";
            rLogger.finer(errMsg, e);
            if(rLogger.finerActive()) {
                rLogger.finer("3570078: Adding to nodes list " + "Node-(" +
                              elements.node_id + ")" + " metric-(" + elements.node_id + ")");
            }            
        }
        
    }//method updateSample
        
    /**
     * Update historical data for metric in node.
     * <br>Creates a node if needed by calling the getNodeAdd method.
     * @param elements The data used as reference for the getNodeAdd method, which is used to create a node if
     *        needed.
     * @exception PssException Thrown whenever there's a queue registration failure. it's thrown by the Node class.
     */
    public  static synchronized void updateHistory(Elements elements, long currentTime) throws PssException
    {
        // Same contract as updateSample: the node is created if missing, and only PssException
        // propagates.
        try
        {
            Node node = getNodeAdd(elements);
            node.updateHistory(elements, currentTime);
        }        
        catch(PssException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            String errMsg = "3570079: Error updating historical data for node ID:" + elements.node_id + ".\n" +
                            "Restart the relevant InformPoint.";
            rLogger.finer(errMsg, e);
            if(rLogger.finerActive()) {
                rLogger.finer("3570080: Adding to nodes list " + "Node-(" +
                              elements.node_id + ")" + " metric-(" + elements.node_id + ")");
            }
        }
    }//method udpateHistory
               
        
    /**
     * Update the settings of metric in node.
     */
    public static synchronized void updateMetric(Elements elements)
    {
        try{
              // Node id "-99" is skipped and never looked up.
              if(elements.node_id.equalsIgnoreCase("-99"))
                 return;
              // Unlike the update methods, this does not create a missing node. It only logs.
              Node node = nodesList.get(elements.node_id);    
			  if(node != null)
				  node.updateMetric(elements);
			  else 
				rLogger.finer("3570081: Error updating the settings of metric-(" +
							  elements.indicator_id + ") node-(" + elements.node_id + ")" +
							  ": node doesn't exist yet.");
		}
		catch(Exception e){
			rLogger.log(LogServices.WARNING, "3570082", new Object[]{elements.indicator_id, 
						elements.node_id}, e);
		}
    }

    /**
     * Add new metric to node.
     */
    public static synchronized void addNewMetric(Elements elements)
    {
        try{
              Node n = nodesList.get(elements.node_id);
              if(n != null)
                 n.addNewMetric(elements);
              else
                  rLogger.log(LogServices.INFO, "3570217", new Object[]{
                              elements.indicator_id, elements.node_id, 
                              elements.node_id});
            }
            catch(Exception e){
            rLogger.log(LogServices.WARNING, "3570083", new Object[]{
                        elements.indicator_id, elements.node_id}, e);
            }
    }
    
    /**
     * Delete metric from node.
     */
    public synchronized static void deleteMetric(Elements elements)
    {
        try{
              // A missing node gives a NullPointerException, which is logged by the catch as a
              // level 3 failure.
              nodesList.get(elements.node_id).deleteMetric(elements.indicator_id);
           }
           catch(Exception e){
			  rLogger.log(LogServices.INFO, "3570085", new Object[]{
					 elements.indicator_id, elements.node_id}, e);
           }
    }

    /**
     * Handle test action
     */
    public synchronized static void handleTestAction(Elements elements, ActionDefinition actionDefinition)
    {
        try{
              // A missing node gives a NullPointerException, which is logged by the catch.
              nodesList.get(elements.node_id).handleTestAction(elements, actionDefinition);
           }
           catch(Exception e){
			  rLogger.log(LogServices.INFO, "3570084", new Object[]{
					 elements.indicator_id, elements.node_id}, e);
           }
        
    }

    /**
     * Get metric from node.
     */
    public static Metric getMetric(String nodeId, String metricId)
    {
        if(nodesList.containsKey(nodeId))
            return (Nodes.nodesList.get(nodeId)).getMetric(metricId);
        else
            return null; // if not exists
    }

    /**
     * Get display type of specific metric from node.
     */
    public static synchronized int getDisplayType(Elements elements)
    {
        try{
              // getNodeAdd may return null. The resulting NullPointerException falls into the
              // catch, which returns 1.
              Node node = getNodeAdd(elements);
              return node.getDisplayType(elements);
           }
           catch(Exception e){
              rLogger.log(LogServices.WARNING, "3570086", new Object[]{
                          elements.node_id, elements.node_id}, e);
              if(rLogger.finerActive()) {
                rLogger.finer("3570087: Adding to nodes list " + "Node-(" +
                              elements.node_id + ")" + " metric-(" + elements.node_id + ")");
              }            
              // Default display type used on any failure.
              return 1;
           }
    }

    /**
     * Get alert level of specific metric in node.
     */
    public static synchronized int getAlertLevel(Elements elements)
    {
        try{
              Node node = getNodeAdd(elements);
              return node.getAlertLevel(elements);
           }
           catch(Exception e){
              rLogger.log(LogServices.WARNING, "3570088", new Object[]{
                          elements.node_id, elements.indicator_id}, e);
              if(rLogger.finerActive()) {
                rLogger.finer("3570089:Adding to nodes list " + "Node-(" +
                              elements.node_id + ")" + " metric-(" + elements.node_id + ")");
              }
              // Default alert level used on any failure.
              return 1;
           }
    }
    
    /**
     * Get event ID of specific metric in node.
     */
    public static synchronized String getEventID(Elements elements)
    {
        try{
              Node node = getNodeAdd(elements);
              return node.getEventID(elements);
           }
           catch(Exception e){
              rLogger.log(LogServices.WARNING, "3570090", new Object[]{
                          elements.node_id, elements.indicator_id}, e);
              if(rLogger.finerActive()) {
                rLogger.finer("3570091: Error getting Event ID of " + "Node-(" +
                              elements.node_id + ")" + " metric-(" + elements.node_id + ")");
              }
              // "-1" is the event id returned on any failure.
              return "-1";
           }         
    }

    /**
     * Set InProcessStatus to true in InformPoint
     * and change the event ID of specific metric in node.
     */
    public static synchronized int setInProcessStatus(Elements elements)
    {
        try{
              Node node = getNodeAdd(elements);
              return node.setInProcessStatus(elements);
           }
           catch(Exception e){
              rLogger.log(LogServices.WARNING, "3570092", new Object[]{
                          elements.node_id, elements.indicator_id}, e);
              if(rLogger.finerActive()) {
                rLogger.finer("3570093: Adding to nodes list " + "Node-(" +
                              elements.node_id + ")" + " metric-(" + elements.node_id + ")");
              }
              // Value returned on any failure.
              return 1;
           }        
    }
    
    /**
     * Returns the Machine name of specific node id.
     */
    public static synchronized String getMachineName(String nodeId)
    {
        Node node = nodesList.get(nodeId);
        if(node == null) {
            // An unknown node id gives an empty name, never null.
            return "";
        }
        return node.getMachineName();
    }
    
    /**
     * Returns the Instance name of specific node id.
     */
    public static synchronized String getInstanceName(String nodeId)
    {
        Node node = nodesList.get(nodeId);
        if(node == null) {
            // An unknown node id gives an empty name, never null.
            return "";
        }
        return node.getInstanceName();
    }
    
    /**
     * Use in case instance is shutdown, shut down the metrics of corresponding machine name.
     */
    public static synchronized void shutDownNode(String nodeId)
    {
        Node node = nodesList.get(nodeId);
        if(node != null) {
            node.shutDown();
        }
    }
        
    /**
    * Following the update ci
    * When this CI was fully initialized this method will be called to start sending SNMP trap for every metric that is over threshold
    */
    public static synchronized void enableSNMPtoAllMetrics(String instanceId)
    {
        //go over all the nodes
        Iterator<Node> iter = nodesList.values().iterator();
        // The instance id match is case-insensitive. Every node of the instance is enabled.
        while(iter.hasNext())
        {
            Node node = iter.next();
            if(node.getInstanceID().equalsIgnoreCase(instanceId))
            {
                node.enableSNMPtoAllMetrics();
            }
        }//end while( iterator of nodes )
    }
        
    /**
     * Following the update ci
     * When load position is initialized
     */
    public static synchronized void disableSNMPtoAllMetrics(String instanceId)
    {
        // Go over all the nodes
        Iterator<Node> iter = nodesList.values().iterator();
        // The instance id match is case-insensitive. Every node of the instance is disabled.
        while(iter.hasNext())
        {
            Node node = iter.next();
            if(node.getInstanceID().equalsIgnoreCase(instanceId))
            {
                node.disableSNMPtoAllMetrics();
            }
        }
    }
           
    /**
     * Returns the first node that holds this metric under the given instance (case-insensitive),
     * or null if none does. Hashtable enumeration order is unspecified, so with several matches
     * any one may be returned.
     */
    public static String getNodeIdByInstanceAndMetric(String instanceId, String metricId)
    {
        Enumeration<Node> nodesListEnum = null;
        nodesListEnum= nodesList.elements();
        while(nodesListEnum.hasMoreElements())
        {
            Node node = nodesListEnum.nextElement();
            Metric metric = node.m_metrics.get(metricId);  
            if(metric!=null&&metric.instanceId.equalsIgnoreCase(instanceId))
            {
                return node.nodeId;
            }
        }
        return null;
    }
    
    /**
     * Return node from nodes list, if node doesn't exist creates node and inserts it to nodes list by calling to addNode method.
     * @param elements The data used as reference for adding a node if it doesn't exist in the list.
     * @return Node with specified node id contains in the elements.
     */
    private static Node getNodeAdd(Elements elements)
    {
        try{
            String node_id = elements.node_id;
            if( nodesList.get(node_id) == null )//if node is not exist
                 addNode(elements);
            // This is read again after addNode, which stores nothing when init fails, so the
            // result can be null.
            return nodesList.get(node_id);            
        }
        catch(Exception e){
           rLogger.log(LogServices.INFO, "3570084", new Object[]{
                       elements.node_id, elements.indicator_id}, e);
           return null;
        }
    }//method getNodeAdd
    
        
}//class Nodes
