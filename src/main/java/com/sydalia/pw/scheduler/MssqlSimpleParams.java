package com.sydalia.pw.scheduler;

import com.sydalia.pw.loader.LoadRequest;
import com.sydalia.shared.dbms.utils.InstanceParamsManager;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.sql.Connection;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class is used to get the parameters for the MSSql load scheduler. It builds
 * a 'queries' element with the host and instance of the given row and adds the
 * process parameters of the instance to it.
 *
 */
public class MssqlSimpleParams implements GeneralLoadParams
{

    private int m_alarmId;

    private static final String SERVER_NAME = "SERVER_NAME";
    private static final String INSTANCE_NAME = "INSTANCE_NAME";
    private static final String INSTANCE_ID = "INSTANCE_ID";
    
    private static Logger m_logger =  LogService.loadLogger("com.sydalia.pw.scheduler", null,
    						"PW", "FP", null, null, false, null, InstanceServersController.getInstance());
    
    
    public MssqlSimpleParams(int alarmId)
    {
        m_alarmId = alarmId;
    }


    @Override
    public Element getParameters(Connection conn,Element rowElement)
    {
    	Element queriesElement = null;
    	
        if (rowElement == null)
        {
            m_logger.severe("2000035",null,null);
            return null;
        }

        //getting the parameters from the row element
        int instanceId = Integer.parseInt(rowElement.getChildText(INSTANCE_ID));
        String instanceName = rowElement.getChildText(INSTANCE_NAME);
        String serverName = rowElement.getChildText(SERVER_NAME);

        // checking if one of the mandatory params is missing
        if (instanceName == null || serverName == null )
        {
        	m_logger.severe("2000036",null,null);
        	return null;
        }
        
        // creating a new element with the name queries
        queriesElement = new Element("queries");
        
        // setting the required attributes host = serverName , instance = instanceName
        queriesElement.setAttribute("host",serverName);
        queriesElement.setAttribute("instance",instanceName);

        // On failure the queries element is still returned, holding host and instance but no
        // process parameters.
        try
        {
            // extracting the process parameters and keep them in the parameters answer
            Document params = InstanceParamsManager.getProcessParameters(m_alarmId, instanceId,true);
            // validating the answer
            XmlAnswer.checkNoErrorAllLevels(params.getRootElement());
            
            // now that i got the parameters i need to put them in the element
            Element paramsRow =  params.getRootElement().getChild("rowset").getChild("row");
            //adding each parameter
            LoadRequest.addParameteresAttributes(paramsRow,queriesElement);
            
        }
        catch (Exception ex)
		{
        	m_logger.severe("2000037",null,null,ex);
		}

        
        return queriesElement;
    }
    
}
