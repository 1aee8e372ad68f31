/*
 * Builds the load parameter element for one instance row handed over by the general load scheduler
 * through the GeneralLoadParams interface. getParameters copies the instance, installation and run
 * type columns of the row into child elements of a Parameters element. When the process parameters
 * query for that instance and the alarm returns a row, LoadRequest.addParameteresAttributes adds
 * those parameters to the same element. Failures are logged rather than thrown, so the caller gets
 * a Parameters element even when the row or the lookup is bad.
 */
package com.sydalia.pw.scheduler;

import com.sydalia.pw.loader.LoadRequest;
import com.sydalia.shared.dbms.utils.InstanceParamsManager;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.sql.Connection;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class PwJobParamsHandler implements GeneralLoadParams
{
    private static Logger m_logger;
    static
    {
        m_logger =  LogService.loadLogger("com.sydalia.pw.scheduler", null,"PW", "FP", null, null
        								, false, null,InstanceServersController.getInstance());
    }
    /**
     * Alarm id passed with the instance id to InstanceParamsManager.getProcessParameters for each
     * row.
     */
    private int m_alarmId;

    public PwJobParamsHandler(int alarmId)
    {
        m_alarmId = alarmId;
    }

    @Override
    public Element getParameters(Connection connection, Element element)
    {
        m_logger.fine("starting getParameters method for com.sydalia.pw.scheduler.PwJobParamsHandler");
        
        // This will be the root element for the response
        Element params = new Element("Parameters");
        // The three children are created before the try block and appended after it, so they
        // appear in the result even when the row is null or parsing fails; their text then stays
        // empty.
        Element instance = new Element("INSTANCE_ID");
        Element install = new Element("INSTALLATION_ID");
        Element runType = new Element("RUN_TYPE");
        
        Element rowsetElement = null; 

        try
        {
        	XMLOutputter out = new XMLOutputter();
        	m_logger.fine("Parameteres Passed from PW:\n "+ out.outputString(element));
        	        	
        	rowsetElement = element; 
        	
        	if (rowsetElement != null){
	            // setting the the instance id and install id from the row element
	            instance.setText(rowsetElement.getChildText("INSTANCE_ID"));
	            install.setText(rowsetElement.getChildText("INSTALLATION_ID"));
	            runType.setText(rowsetElement.getChildText("RUN_TYPE"));
	            
	            try{
	            	// A missing or non-numeric INSTANCE_ID throws here and is caught by the inner
	            	// catch, leaving the element without process parameters while its three
	            	// children keep the copied text.
	            	int instanceId = Integer.parseInt(rowsetElement.getChildText("INSTANCE_ID"));
	            	// extracting the process parameters and keep them in the parameters answer
	            	Document instanceParams = InstanceParamsManager.getProcessParameters(m_alarmId, instanceId,true);
	            	XmlAnswer.checkNoErrorAllLevels(instanceParams.getRootElement());
	            	 
	            	// The getChild chain below would throw a NullPointerException on an answer
	            	// lacking a rowset or row, so both are checked first; an answer without them
	            	// adds no attributes.
	            	if (instanceParams.getRootElement().getChild("rowset") != null && instanceParams.getRootElement().getChild("rowset").getChild("row") != null )
	            	{  
	            		// now that i got the parameters i need to put them in the element
	            		Element paramsRow =  instanceParams.getRootElement().getChild("rowset").getChild("row");
	            		//adding each parameter
	            		LoadRequest.addParameteresAttributes(paramsRow,params,true);
	            	}	
	            }
	            catch (Exception ex)
				{
	            	m_logger.severe("2000037",null,null,ex);					
				}
        	} else
        		m_logger.warning("2000036",null, null);

            
        }
        catch (Exception e)
        {
            m_logger.log(Level.SEVERE, "2000039", null, null, e);
        }

        // adding the Instance ID
        params.addContent(instance);
        // adding up the INSTALLATION_ID to the return value
        params.addContent(install);
        params.addContent(runType);
        
        // The response is serialized for logging only when FINE is enabled.
        if(m_logger.isLoggerLevelEnabled(Level.FINE)){
        	XMLOutputter out = new XMLOutputter();
        	m_logger.fine("The response:\n"+ out.outputString(params));
        	m_logger.fine("finishing getParameters method for com.sydalia.pw.scheduler.PwJobParamsHandler < "+ params.toString() + " > ");
        }
        return params;
    }
}
