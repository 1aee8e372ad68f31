/*
 * Serves view and update requests for the default health settings. serverClassFunction walks the
 * request parameters, and each recognized id triggers a callback from getParamsMap that stores its
 * text in an instance field. The ACTION value then decides whether the current values are read
 * through ConfigUtils or new ones are written to the registry. In both cases a data model is
 * serialized back to the output stream, holding one health entry for view and none for update.
 */
package com.sydalia.insight.dashboard.configuration;

import com.sydalia.insight.dashboard.QueryParameter;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig__dataModel;
import nuf.tpm.dashboardConfig.model.tpm_dashboardConfig_defaultHealth;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Request handler for viewing and updating the default health values config data.
 */
public class HealthConfigRequestHandler implements ServerClassInterface 
{
    /**
     * These fields are filled as side effects of the parameter callbacks; a parameter absent from
     * the request leaves its field unchanged, which for a new handler means null strings and
     * false.
     */
    private boolean calculateByWorst;
    private String slaWeight;
    private String webErrorsWeight;
    private String goodThreshold;
    private String atRiskThreshold;
    private String action;
  
    /**
     * Get a map of all dashboard-related parameters. Those parameters that are part of query need to provide their values to the methods that
     * need them.
     * 
     * @return a map of parameter names to the parameters.
     */
    private Map<String, QueryParameter> getParamsMap()
    {
        // Every callback returns null; its only effect is assigning a field of the enclosing
        // handler, so the map does its work only when serverClassFunction invokes it.
        Map<String, QueryParameter> map = new HashMap<String, QueryParameter>();

        map.put("SLA_WEIGHT", new QueryParameter()
        {
            public String getValue(Element anElement) 
            {
                slaWeight = anElement.getText();
                return null;
            }
        });
        
        map.put("WEB_ERRORS_WEIGHT", new QueryParameter()
        {
            public String getValue(Element anElement) 
            {
            	webErrorsWeight = anElement.getText();
                return null;
            }
        });
        
        map.put("GOOD_THRESHOLD", new QueryParameter()
        {
            public String getValue(Element anElement) 
            {
            	goodThreshold = anElement.getText();
                return null;
            }
        });
        
        map.put("AT_RISK_THRESHOLD", new QueryParameter()
        {
            public String getValue(Element anElement) 
            {
            	atRiskThreshold = anElement.getText();
                return null;
            }
        });
        
        map.put("GROUP_CALCULATION_BY_WORST", new QueryParameter()
        {
            public String getValue(Element anElement) 
            {
            	// Boolean.parseBoolean gives true only for the text true in any letter case;
            	// anything else, such as yes or 1, gives false.
            	calculateByWorst = Boolean.parseBoolean(anElement.getText());
                return null;
            }
        });
        
        map.put("ACTION", new QueryParameter()
        {
            public String getValue(Element anElement) 
            {
            	action = anElement.getText();
                return null;
            }
        });

        return map;
    }
    
    
    public void serverClassFunction(ServerClassDataInterface aDataObject) throws Exception 
    {     
        Document request = aDataObject.getXml();
        
        List<Element> paramElements = request.getRootElement().getChild("request").getChild("parameters").getChildren("parameter");
        
        Map<String, QueryParameter> queryParamsMap = getParamsMap();
        for (Element element : paramElements) 
        {
            // An element without an id attribute gets the empty string, which matches no key and
            // is skipped; a repeated id overwrites the earlier value.
            String attribute = element.getAttributeValue("id", "");

            // check if the parameter is relevant and if it is get its value
            if (queryParamsMap.containsKey(attribute)) 
            {
                QueryParameter parameter = queryParamsMap.get(attribute);
                parameter.getValue(element);
            }
        }

        ArrayList<tpm_dashboardConfig_defaultHealth> healthConfigurations = new ArrayList<tpm_dashboardConfig_defaultHealth>();

        // Any action other than view or update does nothing here and returns a model with an empty
        // list.
        if (action.equals("view")) 
        {
        	healthConfigurations.add(getConfigurations());
        } 
        else if (action.equals("update")) 
        {
        	// The boolean flag is stored as the text WORST or PERCENTILE; getConfigurations turns
        	// it back into a boolean by comparing with WORST.
        	ConfigUtils.getInstance().setDefaultHealthValues(slaWeight, webErrorsWeight, goodThreshold, atRiskThreshold, (calculateByWorst ? "WORST" : "PERCENTILE") );
        }
        
        tpm_dashboardConfig__dataModel model = new tpm_dashboardConfig__dataModel();
        model.setDefaultHealth(healthConfigurations);

        OutputStream os = aDataObject.getOutputStream();
        // The model is written with Java serialization, so the reader needs compatible model
        // classes to restore it.
        ObjectOutputStream oos = new ObjectOutputStream(os);
        oos.writeObject(model);
    }
    
       
    
    /**
     * Get the general default configurations set in the configurations page. Creates a nuf tpm_dashboardConfig_defaultHealth object with the
     * default health values
     * 
     * @return the default health configuration
     * @throws PssInternalException 
     */
    private tpm_dashboardConfig_defaultHealth getConfigurations() throws PssInternalException
    {
        // get health values from registry
        ConfigUtils.HealthValues values = ConfigUtils.getInstance().getDefaultHealthValues();

        // set the values in the data model
        tpm_dashboardConfig_defaultHealth configuration = new tpm_dashboardConfig_defaultHealth();
        // The registry green-yellow threshold becomes the good value and yellow-red the at-risk
        // value; any calculation type other than WORST, such as PERCENTILE, becomes false.
        configuration.setApplicationHealthGood(values.getGyThreshold());
        configuration.setApplicationHealthAtRisk(values.getYrThreshold());
        configuration.setHealthIndicatorsSla(values.getSlaWeight());
        configuration.setHealthIndicatorsWebErrors(values.getWebErrorWeight());
        configuration.setApplicationGroupHealthByWorstInGroup(values.getHealthCalculationType().equals("WORST"));
         
        return configuration;
    }
}
