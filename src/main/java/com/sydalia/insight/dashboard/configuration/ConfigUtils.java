/*
 * Holds the dashboard health settings and the breakdown configuration kept in the registry, and
 * exposes them through one shared instance. Writes go through setDefaultHealthValues, which fills
 * a prebuilt health element, stores it in the registry, asks for the sync files to be fetched
 * again and informs the focal points. Reads go through getDefaultHealthValues and
 * getBreakdownConfiguration, which load the registry tree on their first call and cache the
 * result. The cached health values survive later writes until resetDefaultHealthValues clears
 * them. getWebFrontAppTier is a separate static lookup that runs a predefined query for one
 * environment.
 */
package com.sydalia.insight.dashboard.configuration;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.requests.Requestor;

import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class ConfigUtils
{
    // path to the dashboard directory in registry.xml file
    private static final String REGISTRY_PATH = "registry/products/insight/";
    /**
     * Joined with REGISTRY_PATH to name the registry directory; health values sit under its health
     * child and breakdown settings under its breakdown child.
     */
    private static final String REGISTRY_FILE = "dashboard";

    // key names for health values
    public static final String SLA_WEIGHT = "sla-weight";
    /**
     * These key names are both the child element names written by setDefaultHealthValues and the
     * names read back by getDefaultHealthValues, so the two must stay in step.
     */
    public static final String WEB_ERROR_WEIGHT = "web-error-weight";
    public static final String GREEN_YELLOW_THRESHOLD = "green-yellow-threshold";
    public static final String YELLOW_RED_THRESHOLD = "yellow-red-threshold";
    public static final String HEALTH_CALCULATION_TYPE = "health-calculation-type";

    //ACE ERROR IDs
    public static final String GENERAL_ERROR_MSG = "An error occurred. Check the Insight FocalPoint log file (insight.focal.trc).";
    public static final int GENERAL_ERROR_MSG_ID = 600;    
    public static final String APP_GROUP_NAME_EXISTS_ERROR_MSG = "Application Group name already exists.\nPlease choose a different name.";
    public static final int APP_GROUP_NAME_EXISTS_ERROR_ID = 601;    

    public static final String APPLICATION_NAME_EXISTS_ERROR_MSG = "Application name already exists.\nPlease choose a different name.";    
    public static final int APPLICATION_NAME_EXISTS_ERROR_ID = 602;    
    
    /**
     * Built eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it, so every caller shares the elements and caches below.
     */
    private static final ConfigUtils SINGLETON = new ConfigUtils();
    // XML Element built from registry health values tree
    private Element root;
    /**
     * The five child elements are created once and reused; each call to setDefaultHealthValues
     * overwrites their text rather than building new elements.
     */
    private Element health;
    private Element slaWeight;
    private Element webErrorWeight;
    private Element gyThreshold;
    private Element yrThreshold;
    private Element healthCalcType;
    
    /**
     * Filled on the first read by getDefaultHealthValues; null means either not yet loaded or
     * cleared by resetDefaultHealthValues.
     */
    private HealthValues healthValues;
    
    /**
     * Filled on the first read; nothing in this class clears it, so it is loaded from the registry
     * at most once.
     */
    private BreakdownConfiguration breakdownConfiguration;
    
    private ConfigUtils()
    {
        root = new Element("dashboard");
        health = new Element("health");
        
        slaWeight = new Element(SLA_WEIGHT);
        webErrorWeight = new Element(WEB_ERROR_WEIGHT);
        gyThreshold = new Element(GREEN_YELLOW_THRESHOLD);
        yrThreshold = new Element(YELLOW_RED_THRESHOLD);
        healthCalcType = new Element(HEALTH_CALCULATION_TYPE);
        
        // addContent returns the parent element, so the chain attaches all five values to health
        // in this order.
        health.addContent(slaWeight).addContent(webErrorWeight).addContent(gyThreshold).addContent(yrThreshold).addContent(healthCalcType);
        // Health is placed under a dashboard root, but only the health element itself is passed to
        // the registry.
        root.addContent(health);
    }
    
    public static ConfigUtils getInstance()
    {
        return SINGLETON;
    }
    
    /**
     * Set the default health values in the registry
     */
    public void setDefaultHealthValues(String anSlaWeight, String aWebErrorWeight, String aGyThreshold, String aYrThreshold, String aHealthCalculationType) throws PssInternalException
    {
        // Makes sure the dashboard directory exists before the partial tree is written into it.
        QuickRegistry.createDir(REGISTRY_PATH + REGISTRY_FILE);
        
        // set the new health values in the XML element
        slaWeight.setText(anSlaWeight);
        webErrorWeight.setText(aWebErrorWeight);
        gyThreshold.setText(aGyThreshold);
        yrThreshold.setText(aYrThreshold);
        healthCalcType.setText(aHealthCalculationType);
        
        // set the new health values in the registry
        QuickRegistry.setTreePartial(REGISTRY_PATH + REGISTRY_FILE, health);
        
        // refresh sync directory
        Requestor requestor = new Requestor("in-new-registry", "/main");
        // Sent only after the registry write has returned, so the refresh follows the change.
        requestor.addRequest("get-sync-files");
        requestor.sendRequests();
        
        // inform the focal points of the registry change
        InformerRequestor informer = new InformerRequestor();
        InformerParameters informerParameters = new InformerParameters(CommunicationConsts.PRODUCTCODE_INSIGHT, "FP", null, -1, "REGISTRY_SETTINGS");
        informer.addRequest(informerParameters);
        informer.send();
    }
    
    /**
     * Get default health values from registry
     */
    public HealthValues getDefaultHealthValues() throws PssInternalException
    {
        // Only the first call after construction or a reset reads the registry; later calls return
        // the same object even if the registry has changed since.
        if (healthValues == null)
        {
            Element regHealth = QuickRegistry.getTree(REGISTRY_PATH + REGISTRY_FILE + "/" + "health");

            // Each numeric child goes through Integer.parseInt, so a missing or non-numeric value
            // throws NumberFormatException and leaves the cache null, and the next call tries
            // again. For example, sla-weight text 60 becomes slaWeight 60.
            healthValues = new HealthValues(Integer.parseInt(regHealth.getChildText(SLA_WEIGHT)), 
                                            Integer.parseInt(regHealth.getChildText(WEB_ERROR_WEIGHT)), 
                                            Integer.parseInt(regHealth.getChildText(GREEN_YELLOW_THRESHOLD)), 
                                            Integer.parseInt(regHealth.getChildText(YELLOW_RED_THRESHOLD)),
                                            regHealth.getChildText(HEALTH_CALCULATION_TYPE));
        }

        return healthValues;
    }
    
    /**
     * Get default breakdown metrics configuration from registry
     */
    public BreakdownConfiguration getBreakdownConfiguration() throws PssInternalException
    {
        if (breakdownConfiguration == null)
        {
            breakdownConfiguration = new BreakdownConfiguration(QuickRegistry.getTree(REGISTRY_PATH + REGISTRY_FILE + "/" + "breakdown"));
        }
        
        return breakdownConfiguration;
    }
    
    /**
     * The next getDefaultHealthValues call then reloads from the registry; the cached breakdown
     * configuration is not affected.
     */
    public void resetDefaultHealthValues()
    {
        healthValues = null;
    }
    
    
    /**
     * Returns WC when the query yields at least one row for the environment and WS when it yields
     * none. A failed query is logged and turned into an InsightException carrying the database
     * error message when the database code is nonzero, otherwise the query error message.
     */
    public static String getWebFrontAppTier (String envId) throws InsightException 
    {     
    	Hashtable<String,String> params = new Hashtable<String, String>();
    	params.put("envId", envId);
    	String queryName = "GetWebInstancesBothServerAndClient";
    	
    	Document response = QueryUtil.execPredefinedQuery(queryName, "ps_is_predefined_queries.xml", "IS", params, null, true, false, true);
    	// Rows are read before the error codes are checked; they are used only when both codes are
    	// zero.
    	List rows = response.getRootElement().getChild("rowset").getChildren("row");

    	if (QueryUtil.getQueryErrorCode(response) == 0 && QueryUtil.getQueryDbErrorCode(response) == 0)
    	{
    		String webFrontApptier = "";
    		if(rows.size() > 0){
    			webFrontApptier = "WC";
    		}else{
    			webFrontApptier = "WS";
    		}
    		return webFrontApptier;
    	}
    	else 
    	{
    		PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) + " " + QueryUtil.getQueryDbErrorMsg(response), 
    				TpmConfigTreeRequestHandler.class.getSimpleName() + ".java", "getResponse");
    		String queryError = QueryUtil.getQueryErrorMsg(response);
    		if (QueryUtil.getQueryDbErrorCode(response) != 0)
    		{
    			queryError = QueryUtil.getQueryDbErrorMsg(response);
    		}
    		throw new InsightException(new PsiLogMsg("3010500", queryError));
    }

    }
    
    
    /**
     * Class for containing the config values for the health calculations
     */
    public class HealthValues
    {
        /**
         * Values are set only in the constructor and exposed through getters, with no setters.
         */
        private int slaWeight;
        private int webErrorWeight;
        private int gyThreshold;
        private int yrThreshold;
        private String healthCalcType;
        
        /**
         * Class constructor.
         */
        public HealthValues(int anSlaWeight, int aWebErrorWeight, int aGyThreshold, int aYrThreshold, String aHealthCalculationType)
        {
            slaWeight = anSlaWeight;
            webErrorWeight = aWebErrorWeight;
            gyThreshold = aGyThreshold;
            yrThreshold = aYrThreshold;
            healthCalcType = aHealthCalculationType;
        }
        
        public int getSlaWeight()
        {
            return slaWeight;
        }
        
        public int getWebErrorWeight()
        {
            return webErrorWeight;
        }
        
        public int getGyThreshold()
        {
            return gyThreshold;
        }
        
        public int getYrThreshold()
        {
            return yrThreshold;
        }
        
        public String getHealthCalculationType()
        {
            return healthCalcType;
        }
        
        public String toString()
        {
            return "HealthValues [healthCalcType=" + healthCalcType + ", slaWeight=" + slaWeight + ", webErrorWeight=" + webErrorWeight + ", gyThreshold=" + gyThreshold
                    + ", yrThreshold=" + yrThreshold + "]";
        }
        
    }

}
