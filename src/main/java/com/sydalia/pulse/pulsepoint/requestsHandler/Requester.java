package com.sydalia.pulse.pulsepoint.requestsHandler;

import com.sydalia.pulse.pulsepoint.InitSyncException;
import com.sydalia.pulse.pulsepoint.RBDException;
import com.sydalia.pulse.pulsepoint.Tags;
import com.sydalia.pulse.pulsepoint.XmlMessage;
import com.sydalia.pulse.pulsepoint.pointController.PointControllerServices;
import com.sydalia.pulse.pulsepoint.sampler.NodeKey;
import com.sydalia.pulse.pulsepoint.sampler.SamplerServices;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

import java.io.ByteArrayInputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 *
 * This class is responsible for handling all incoming requests for PulsePoint.  
 * The Requester gets XML request strings, analyzes the request identity,
 * activates the proper method for handling the request and generates the
 * response (or error response) message.
 * The Requester provides methods to activate the 
 * <code>PointControllerServices</code> responsible for shutting down 
 * the PulsePoint, answering keep alive requests and init sync,
 * and the <code>SamplerServices</code> responsible for deleting indicator,
 * adding new indicator to Sampler, updating indicator setting, resampling
 * indicator and planned downtime updates.
 * Requests are handled only while the Requester is enabled; the enabled state
 * is set through <code>setEnabled</code>.
 *
 *
 */
public class Requester {
	
    private static LogServices rLogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.requestsHandler",
            "PU", "PUPNT", true);
    /**
     * Shared default reply. It is reset at the start of every request, so it is not safe for
     * concurrent calls on one instance.
     */
    String xmlOut = "<root><error id=\"21012\" code=\"21012\" description=\"general error\">Error handling incoming request</error></root>";
    /**
     * Volatile so a change made by setEnabled is seen by request threads at once.
     */
    private volatile boolean isEnabled=false;
    private PointControllerServices m_pointController;
    private SamplerServices m_samplerManager;

    
    /**
     *
     * Constructor for this Requester.
     *
     * @param sampler is the <code>SamplerServices</code> object to use when handling
     * requests related to indicator sampling.
     * @param pointController is the <code>PointControllerServices</code> object to use when handling
     * request related for PulsePoint shutdown and assuring that the PulsePoint 
     * still alive and working.
     */
    public Requester(SamplerServices sampler, PointControllerServices pointController)
    {
    	m_pointController = pointController;
    	m_samplerManager = sampler;
    }
    
    /**
     * Leaves both services null; any handler that reaches them would then throw.
     */
    public Requester(){}

    /**
     *
     * The entry point for the Requester. This method receives a requests xml
     * string and returns the reply or error xml string. This method analyzes
     * the xml request and activates the proper methods for handling the request's
     * type. It trims the request xml string, and decides  
     * which return xml reply/error message to generate in response for this
     * request (by using XmlMessage).
     *
     * @param xmlIn is the incoming request (xml string) received.
     * @return String that is the reply message in xml format in response for the
     * incoming request.
     */
    public String getResponse(String xmlIn)
    {
        try {
        	// Resets the reply so a failed request never returns the previous request's answer.
        	xmlOut = "<root><error id=\"21012\" code=\"21012\" description=\"general error\">Error handling incoming request</error></root>";
        	
        	// in case got null as incomimg xml request
            if(null == xmlIn) 
            {
                return xmlOut; //to return error message
            } 
            
            // trimming unwanted chars from the request (like /r and /n etc..)
           	xmlIn = xmlIn.trim();
            if (rLogger.finerActive()) {
                rLogger.finer("3502017: A new request received to InformPoint:" + xmlIn);
            }
            
            // calling the Jdom java tool to parse the xml string and generate xml document object
            SAXBuilder builder = new SAXBuilder();
            // External general and parameter entities are turned off so request XML cannot pull in
            // outside content while it is parsed.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Trimmed text is encoded as UTF-8 before parsing; leading whitespace before the XML
            // declaration would make parsing fail.
            org.jdom.Document xmlDoc = builder.build(new ByteArrayInputStream (xmlIn.getBytes("UTF-8")));
            
            // get the xml document root element
            org.jdom.Element xmlRootElement = xmlDoc.getRootElement();
            
            // get the request element of the xml
            Element xmlRequestElement = xmlRootElement.getChild("request");
            
            if(null == xmlRequestElement) // no request found in the xml
            {
            	rLogger.log(LogServices.WARNING, "3502018", new Object[]{xmlIn});
                return xmlOut; //to return error message
            }
            
            // a faked_id of 101 is handled as a resample request
            int RequestId = 0;
            try{
	            // A missing faked_id throws a null pointer error, which is ignored; any value
	            // other than "101" falls through to the id attribute.
	            String requestIdStr = xmlRequestElement.getAttribute("faked_id").getValue();
	            if(requestIdStr.equals("101")){
	            	RequestId = Tags.RESAMPLE_REQUEST;
	            }
            }catch(Exception e){};
            
            // getting the id of the incoming request (so we know which service to activate 
            // and how to build response)
            if(RequestId == 0)
            	RequestId = xmlRequestElement.getAttribute("id").getIntValue();
            
            switch (RequestId) {	
	            case Tags.KEEP_ALIVE_REQUEST: { 
	                int errorCode = handleIsPointAlive();
	                xmlOut = XmlMessage.keepAliveReplyXml(errorCode);
	                if (rLogger.finerActive()) {
	                    rLogger.finer("3502019: response to keep alive request:" + xmlOut);
	                }
	            	break;
	            }
	            case Tags.STOP_PULSE_POINT_REQUEST: {
	                if (rLogger.finerActive()) {
	                    rLogger.finer("3502020: The stop of the InformPoint operated through the Requester (TcpServ) and NOT from the StopPoint");
	                }
	            	int errorCode = handleStopPoint(true);
	                xmlOut = XmlMessage.stopReplyXml(errorCode);
	                break;
	            }
	            case Tags.DELETE_METRIC_REQUEST: { 
	            	// A missing indicator_id throws here and gives the general error reply;
	            	// node_id is read without a check and may be null.
	            	String indicatorId = xmlRequestElement.getAttribute("indicator_id").getValue();
	                int errorCode = handleDeleteIndicator(indicatorId);
	                xmlOut = XmlMessage.deleteIndicatorReplyXml(errorCode);
	                break;
	            }
	            case Tags.NEW_UDF_REQUEST: {
	            	String nodeId = xmlRequestElement.getAttributeValue("node_id");
	            	String indicatorId = xmlRequestElement.getAttribute("indicator_id").getValue();
	                int errorCode = handleAddIndicator(nodeId,indicatorId,xmlRequestElement);
	                xmlOut = XmlMessage.createAddIndicatorReplyXml(errorCode);
	                break;
	            }
	            case Tags.UPDATE_SETTINGS_REQUEST: {
	            	String nodeId = xmlRequestElement.getAttributeValue("node_id");
	            	String indicatorId = xmlRequestElement.getAttribute("indicator_id").getValue();
	                int errorCode = handleUpdateIndicatorSettings(nodeId,indicatorId,xmlRequestElement);
	                xmlOut = XmlMessage.updateSettingsReplyXml(errorCode);
	                break;
	            }
	            // Reached by id 101 or by faked_id "101", whatever the id attribute says.
	            case Tags.RESAMPLE_REQUEST: {
	            	String nodeId = xmlRequestElement.getAttributeValue("node_id");
	            	String indicatorId = xmlRequestElement.getAttribute("indicator_id").getValue();
	                int errorCode = handleResampleIndicator(nodeId,indicatorId);
	                xmlOut = XmlMessage.resampleReplyXml(nodeId,indicatorId,errorCode);
	                break;
	            }
	            case Tags.INIT_SYNC_REQUEST: {
	            	String errorCode = "0";
	            	String description = "no error";
	            	try{
	            		// InitSyncException supplies the code and description of the reply; "0"
	            		// with "no error" means success.
	            		handleInitSync();
	            	}catch (InitSyncException e){
	            		errorCode = e.getErrorCode();
	            		description = e.getDescription();
	            	}
	            	
	            	xmlOut = XmlMessage.initSyncReplyXml(errorCode,description);
	                break;
	            }
	            case Tags.RESAMPLE_AS_STARTUP_REQUEST: {
	                int errorCode = handleResampleAsStartup();
	                xmlOut = XmlMessage.resampleAsStartupXml(errorCode);
	                break;
	            }
	            case Tags.NOTIFY_PDT_UPDATE_REQUEST:{
	            	if (rLogger.finerActive()) {
	                    rLogger.finer("3502021: Planned downtime update notification has been received through the Requester");
	                }
	            	String errorCode = "0";
	            	String description = "no error";
	            	// The enable check is made here, because handlePDTUpdateMotification itself
	            	// never checks.
	            	if(false == isRequesterEnabled()){
	            		if (rLogger.finerActive())
	                        rLogger.finer("3502022: Requester is disabled. PDT update notification request will not be activated.");
	            		errorCode = "901";
	                    description = "InfromPoint's Requester is disabled";
	                   }else {
	                	   handlePDTUpdateMotification();
	                }
	              xmlOut = XmlMessage.updatePDTNotificationReplyXml(errorCode,description);
	        	break;
	     	}
	          // Unknown ids are logged and the general error reply is returned.
	          default: {
	        	  
	                rLogger.log(LogServices.WARNING, "3502023", new Object[]{new Integer(RequestId), xmlIn});
	            }
            }             
        } catch (Exception rsexcp) {

        	// Parse, attribute and handler failures all end here and return whatever xmlOut holds
        	// at that point.
        	rLogger.log(LogServices.WARNING, "3502024", new Object[]{xmlIn}, rsexcp);
        }
        return xmlOut; //to return message

    }
    
    /**
     *
     * This methods enables or disables the Requester.
     * Notice that every incoming request will be rejected if the Requester is 
     * disabled.
     *
     * @param enabled is the enable/disable status to set
     */public void setEnabled(boolean enabled)
    {
        isEnabled = enabled;
    }

    /**
     *
     * The method returns the enable/disable state of the Requester.
     *
     *
     * @return boolean that is the enable/disable state of the Requester. 
     */public boolean isRequesterEnabled()
    {
        if(false == isEnabled && rLogger.finerActive())
        {
            rLogger.finer("3502025: The requester is disabled");
        }
        return  isEnabled;
    }
    
    
    /* ********************* Handle request by asking the proper services *********************** */
    
    /**
     *
     * The method handles incoming "Point Alive" request by checking if 
     * the requester still enabled and then activating the
     * <code>PointControllerServices.keepAliveRequest</code> method. 
     *
     *
     * @return int that is the error code and it is 0 for success and 7 
     * in case the PulsePoint isn't alive. In case the 
     * requester is disabled the returned value is 1.
     */
    public int handleIsPointAlive()
    {
        if (rLogger.finerActive()) {
            rLogger.finer("3502026: Handle is point alive was called");
        }
        int status;
        if(false == isRequesterEnabled()) {
            if (rLogger.finerActive()) {
                rLogger.finer("3502027: Requester is disabled");
            }
            return Tags.REQUESTER_DISABLED_EC;
        }

        // Any non-zero keep-alive status becomes 7.
        status = m_pointController.keepAliveRequest();
        if (status == 0) {
            return 0;
        } else {
            return Tags.KEEP_ALIVE_FAILED_ERROR_CODE;
            
        }
    }

    /**
     *
     * The method handles incoming "Point Stop" request by checking if
     * the requester still enabled.
     * the method handling this request by activating the PointControllerServices
     * for shutting down the PulsePoint.
     *
     * @param sysExit is passed to the PointControllerServices shutdown
     * @return int that is the error code and it is 0 for success 
     * and 1 in case of disabled requester.
     */
    public int handleStopPoint(boolean sysExit)
    {
    	if (rLogger.finerActive()) {
            rLogger.finer("3502028: Handle stop point was called");
        }
        if(false == isRequesterEnabled()) {
            if (rLogger.finerActive()) {
                rLogger.finer("3502029: Requester is disabled");
            }
            return Tags.REQUESTER_DISABLED_EC;
        }
        // sysExit is passed on unchanged; when reached from getResponse it is always true.
        m_pointController.pointShutdown(sysExit);
        
        return 0;
    }

    /**
     *
     * The method handles incoming "Delete Indicator" request by checking if
     * the requester still enabled.
     * the method handling this request by activating the SamplerServices
     * for deleting the indicator.
     *
     * @param indicatorId is the indicator unique ID to be deleted.
     * @return int that is the error code and it is 0 for success, 
     * 1 in case of disabled requester and
     * 2 in case the delete indicator has failed.
     */
    public int handleDeleteIndicator(String indicatorId)
    {
    	if (rLogger.finerActive()) {
            rLogger.finer("3502030: Delete Indicator was called");
        }
        if(false == isRequesterEnabled()) {
            if (rLogger.finerActive()) {
                rLogger.finer("3502031: Requester is disabled");
            }
            return Tags.REQUESTER_DISABLED_EC;
        }
        // Maps a false result to 2; each handler has its own failure code, 2 to 6.
        boolean status = m_samplerManager.deleteIndicator(indicatorId);
        if(false == status)
        {
            return Tags.DELETE_IND_FAILED_ERROR_CODE;
        }
        return 0;
    }

    /**
     *
     * The method handles incoming "Add Indicator" request by checking if
     * the requester still enabled.
     * the method handling this request by activating the SamplerServices
     * for adding new indicator setting received to the Sampler.
     *
     * @param nodeId is the node unique ID to which the new Indicator belongs
     * @param indicatorId is the indicator unique ID
     * @param xmlRequestElement is the JDOM xml request element of the new indicator
     * needed to create new indicator setting for the 
     * Sampler services.
     * @return int that is the error code and it is 0 for success, 
     * 1 in case of disabled requester and
     * 3 in case adding the indicator
     * failed.
     */
    public int handleAddIndicator(String nodeId,String indicatorId, Element xmlRequestElement)
    {
    	if (rLogger.finerActive()) {
            rLogger.finer("3502032: Add Indicator was called");
        }
        if(false == isRequesterEnabled())
        {
            if (rLogger.finerActive())
                rLogger.finer("3502033: Requester is disabled");
            return Tags.REQUESTER_DISABLED_EC;
        }
        boolean status = m_samplerManager.addIndicator(nodeId,indicatorId,xmlRequestElement);
        if(false == status)
        {
            return Tags.ADD_IND_FAILED_ERROR_CODE;
        }
        return 0;
    }

    /**
     *
     * The method handles incoming "Update Indicator Settings" request by checking if
     * the requester still enabled (isEnabled).
     * the method handling this request by activating the SamplerServices
     * for updating existing indicator setting with new indicator settings.
     *
     * @param nodeId is the node unique ID to which the Indicator belongs
     * @param indicatorId is the indicator unique ID
     * @param xmlRequestElement is the JDOM xml request element of the new updated indicator
     * setting needed to update existing indicator setting for the 
     * Sampler services.
     * @return int that is the error code and it is 0 for success, 
     * 1 in case of disabled requester and
     * 4 in case updating the indicator setting
     * failed.
     */
    public int handleUpdateIndicatorSettings(String nodeId,String indicatorId, Element xmlRequestElement)
    {
    	if (rLogger.finerActive()) {
            rLogger.finer("3502034: Update Indicator settings was called");
        }
        if(false == isRequesterEnabled())
        {
           if (rLogger.finerActive())
               rLogger.finer("3502035: Requester is disabled");
            return Tags.REQUESTER_DISABLED_EC;
        }
        boolean status = m_samplerManager.updateIndicatorSettings(nodeId, indicatorId, xmlRequestElement);
        if(false == status)
        {
            return Tags.UPDATE_IND_FAILED_ERROR_CODE;
        }
        return 0;
    }

    /**
     *
     * The method handles incoming "Resample Indicator" request by checking if
     * the requester still enabled (isEnabled).
     * The method handling this request by activating the SamplerServices
     * for resampling existing indicator.
     *
     * @param nodeId is the node unique ID to which the Indicator belongs
     * @param indicatorId is the indicator unique ID that needed to be resample.
     * @return int that is the error code and it is 0 for success,
     * 1 in case of disabled requester and
     * 5 in case resampling the indicator
     * failed.
     */
    public int handleResampleIndicator(String nodeId,String indicatorId)
    {
    	if (rLogger.finerActive()) {
            rLogger.finer("3502036: Resample Indicator was called");
        }
        if(false == isRequesterEnabled())
        {
            if (rLogger.finerActive())
                rLogger.finer("3502037: Requester is disabled");
            return Tags.REQUESTER_DISABLED_EC;
        }
        boolean status = m_samplerManager.resampleIndicator(nodeId, indicatorId);
        if(false == status)
        {
            return Tags.RESAMPLE_IND_FAILED_ERROR_CODE;
        }
        return 0;
    }


    /**
     * Asks the sampler to resample as at startup; returns 0, 1 when disabled, or 6 on failure.
     */
    public int handleResampleAsStartup()
    {
    	if (rLogger.finerActive()) {
            rLogger.finer("3502038: Resample as startup was called");
        }
        if(false == isRequesterEnabled())
        {
            if (rLogger.finerActive())
                rLogger.finer("3502039: Requester is disabled");
            return Tags.REQUESTER_DISABLED_EC;
        }
        boolean status = m_samplerManager.resampleAsStartup();
        if(false == status)
        {
            return Tags.RESAMPLE_AS_STARTUP_FAILED_ERROR_CODE;
        }
        return 0;

    }

    /**
     *
     * The method handles incoming "Resample By Demand" request by checking if
     * the requester still enabled(isEnabled).
     * The method handling this request by activating the SamplerServices
     * for resampling existing indicator.
     *
     * @param key is the NodeKey class object that identifies the node to which the Indicator
     * belongs.
     * @param indicatorId is the indicator unique ID that needed to be resample.
     * @throws RBDException in case the Requester is disabled or the
     * Sampler failed resampling the metric's data.
     */
    public void handleResampleByDemand(NodeKey key, String indicatorId) throws RBDException
    {
    	if (rLogger.finerActive()) {
            rLogger.finer("3502040: Resample By Demand for metric " + indicatorId + " was called");
        }
        if(false == isRequesterEnabled())
        {
            if (rLogger.finerActive())
                rLogger.finer("3502041: Requester is disabled. RBD request for metric " + indicatorId
                        + " will not be activated.");
            throw(new RBDException("701", "InfromPoint's Requester is disabled."));
        }
        // Any RBDException from the sampler reaches the caller unchanged.
        m_samplerManager.resampleByDemand(key, indicatorId);
        
    }
    
    
    /**
     *
     * The method handles incoming "sync" request by checking if
     * the requester still enabled(isEnabled).
     * The method handling this request by activating the 
     * <code>PointControllerServices</code> 
     * for synchronizing data.
     *
     * @throws InitSyncException that is thrown  
     * in case the Requester is disabled.
     */
    public void handleInitSync() throws InitSyncException
    {
    	if (rLogger.finerActive()) {
            rLogger.finer("3502042: Handle sync request is called");
        }
        if(false == isRequesterEnabled())
        {
            if (rLogger.finerActive())
                rLogger.finer("3502043: Requester is disabled. init sync request will not be activated.");
            throw(new InitSyncException("801", "InfromPoint's Requester is disabled."));
        }
        m_pointController.initSync();
    }

    /**
     *
     * The method handles with the update of planned downtime items.
     * It notifies the Sampler about the update.
     */
    public void handlePDTUpdateMotification()
    {
        // No enable check is made here; callers must check first, as getResponse does.
        this.m_samplerManager.notifyPDTUpdate();
    }
    
}
