/*
 * Writes per-technology filter settings into an agent configuration file. getFilter maps a
 * technology name to a subclass, and each subclass sets processID in its constructor.
 * writeFilterSettings then fetches that process's parameters for an instance, falling back to
 * instance 0 when none come back, and writes the general keys before the subclass-specific ones. A
 * filter whose processID is still NO_PROCESS_ID cannot fetch parameters and fails with an
 * InsightException.
 */
package com.sydalia.insight.configurator.filter;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.configurator.JConfigXml;
import com.sydalia.shared.dbms.utils.InstanceParamsManager;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.FileWriter;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;

public abstract class JConfigFilter {

	public static final int NO_PROCESS_ID = -1;
	
	/**
	 * Matching is exact and case-sensitive; "other" maps to the network filter, and any unknown
	 * name returns null, so callers must check the result before use.
	 */
	public static JConfigFilter getFilter(String techName) {
		if (techName.equals("j2ee"))
			return new JConfigFilterJ2EE();
		else if(techName.equals("mq"))
			return new JConfigFilterMQ();
		else if(techName.equals("oa"))
			return new JConfigFilterOA();
		else if(techName.equals("os"))
			return new JConfigFilterOS();
		else if(techName.equals("other"))
			return new JConfigFilterNetwork();
		else if(techName.equals("tuxedo"))
			return new JConfigFilterTuxedo();
		else if(techName.equals("oracle"))
			return new JConfigFilterOracle();
		else
			return null;
	}
	
	abstract int getProcessID();
	
	abstract void writeMySettings(FileWriter cfgFile, JConfigXml configXml) 
		throws InsightException, IOException;
	
	/**
	 * The parameters are fetched before anything is written, so a fetch failure leaves the file
	 * untouched. Any IOException from either write step is rethrown as an InsightException.
	 */
	public void writeFilterSettings(FileWriter cfgFile, int instanceId) throws InsightException
	{
		Document filterDoc = getFiltering(instanceId);
		JConfigXml configXml = new JConfigXml();
		configXml.initXML(filterDoc);

		try{

			//Generating the general filtering parameters
			writeGeneralSettings(cfgFile, configXml);

			//Generating the agent filtering parameters
			writeMySettings(cfgFile, configXml);
		}catch(IOException ex){
			throw new InsightException(
					StringUtils.replaceParam(
						"3010015", 
						"insight.cfg"),
					ex);
		}
	}

	private Document getFiltering(int instanceId) throws InsightException
	{
		// Stops a subclass that never assigned processID from querying with the sentinel value.
		if(processID == NO_PROCESS_ID)
			throw new InsightException("Unknown Process ID: " +
					new Integer(processID).toString());

		Document doc = null;
		try{
			// Querying through the Insight FocalPoint stays on unless the system property is
			// exactly "false"; any other value, such as "FALSE", leaves it on.
			boolean queryUsingInsightFP = true;
			//System property that can turn off querying through the Insight FocalPoint
			if(System.getProperty("queryUsingInsightFP") != null &&
			   System.getProperty("queryUsingInsightFP").equals("false"))
				queryUsingInsightFP = false;
			
			doc = InstanceParamsManager.getProcessParameters(
				processID, instanceId, queryUsingInsightFP);
	
			// When the instance-specific query reports zero affected rows, the parameters stored
			// under instance 0 are used instead.
			if(!checkIfParamsExist(doc))
			{
				doc = InstanceParamsManager.getProcessParameters(
					processID, 0, queryUsingInsightFP);
			}
	
		} catch(PssInternalException ce){
			PsiLog.logDebug(PsiConstants.PSI_XML_DBG,"JConfigurator - Communication " +
				"Exception - InstanceParamsManager.getProcessParameters");
			throw new InsightException(
				new PsiLogMsg("3010353",
				new String[] {}), ce);
		}
		
		PsiLog.printXmlDoc(PsiConstants.PSI_REG_DBG,doc,true);
		return doc;
	}
	
	protected boolean checkIfParamsExist(Document doc){
		JConfigXml configXml = new JConfigXml();
		String filterPath = "rowset/rowset-info/affected-rows";
		try{
			configXml.initXML(doc);
	        Element any = configXml.getElement(filterPath);
	        // Only the exact trimmed text "0" counts as no rows; any other text, such as "00", is
	        // treated as having parameters.
	        if (! any.getTextTrim().contentEquals(new StringBuffer("0"))) {
	            return true;
			}else
			{
				PsiLog.logDebug(PsiConstants.PSI_XML_DBG,"No default pw parameters where " +
					"retrieved from the pw");
				return false;
            }
		}
        catch(InsightException IE) {
            // The element didn't exist so lets work around by just returning true
            return true;
		}
    }
	
	protected void writeGeneralSettings(FileWriter cfgFile,
		JConfigXml configXml) throws InsightException,IOException{
		Element ipMaskFilterElement = null;
		Element activityFilterElement = null;
		String filterPath;

		//Generating the client ip mask pattern
		try{
			filterPath = "rowset/row/CLIENT-IP-MASK";
			ipMaskFilterElement = configXml.getElement(filterPath);
			String mask = ipMaskFilterElement.getTextTrim();
			// An empty mask writes no line, and a failed lookup is skipped by the empty catch
			// below.
			if(!mask.equals("")){
				cfgFile.write("pcs_client_ip_mask=" +
					ipMaskFilterElement.getTextTrim() + "\n");
			}
		}catch (InsightXMLException el){
		}

		//Generating SERVICE TIME 
		try{
			filterPath = "rowset/row/SERVICE-TIME";
			activityFilterElement = configXml.getElement(filterPath);
			String time = activityFilterElement.getTextTrim();
			if(!time.equals("") && !time.equals("0")){
				// The value is scaled by 1000 and truncated to an int: "1.5" becomes 1500, and
				// "0.0015" becomes 1.
				Double dTime = new Double(Double.valueOf(time).doubleValue() * 1000);
				time = Integer.toString(dTime.intValue());
				cfgFile.write("KM_small_ts_action=" + time + "\n");
			}
		}catch (InsightXMLException el){
		}
	}

	String techName = null;
	/**
	 * Starts at NO_PROCESS_ID; each shown subclass constructor overwrites it, and getFiltering
	 * refuses to run while it keeps that value.
	 */
	protected int processID = NO_PROCESS_ID;
}
