package com.sydalia.ifweb.upgrade.updates.agent.parametersSettings;

import com.sydalia.ifweb.upgrade.updates.Consts;
import com.sydalia.ifweb.upgrade.updates.agent.InstanceInfo;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import java.util.Iterator;
import java.util.List;

import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * 1.Check if there is any URL fields rules for the relevant collector
 * 2.If there are such rules, create the exceptions list.
 * 3.This exceptions list will be used as the filtering rules per domain for the collector.
 * Otherwise, filtering w/o exceptions list. 
 */
public class ParametersSettingsUpgrader {


	protected InstanceInfo instInfo;
	protected InterfaceUpdateClassUtilities utilities;
	
	
	public ParametersSettingsUpgrader(InstanceInfo instInfo, InterfaceUpdateClassUtilities utilities)
	{
		this.instInfo = instInfo;
		this.utilities = utilities;
	}
	
	/**
	 * Convert the old collector settings rules into a parameters settings registry entry.
	 * @throws PssInternalException 
	 */
	public void performCollectorSettingsUpgrade() throws PssInternalException
	{
			try {
				// Constructing the loader runs both database queries; this method only reads the
				// result.
				List<ParamSettingsExceptionRule> exceptionsList = new ExceptionsRulesLoader(utilities, instInfo.getInstanceId()).getExceptionsList();
				reduceExceptionsListSize(exceptionsList);
				
				Element paramsettingsElement = createParametersSettingsElement(exceptionsList);
				updateInstancesRegistry(paramsettingsElement);
			} catch (Exception ex) {
				//If exception was thrown in any of the operation of creating the collector settings element,
				//the collector settings element should not be getting into the registry.
				utilities.logMessage("Failed to convert the collector settings table to the new parameters settings registry entry for instance:" + 
				instInfo.getInstanceName() +
				" on server: " + 
				instInfo.getServerName());
			}
	}

	/**
	 * Remove the rules equal to the default "Parameter name only" rule and keep only the first of the others,
	 * up to the limit.
	 * @param exceptionsList - the full list as arrived from the DB tables
	 */
	protected void reduceExceptionsListSize(List<ParamSettingsExceptionRule> exceptionsList)
			throws PssInternalException
	{
		// With the counter test below, up to 16 rules survive: counter values 0 through 15 are
		// kept.
		final int MAX_NUM_OF_EXCEPTIONS = 15;
		Iterator<ParamSettingsExceptionRule> exceptionsIter = exceptionsList.iterator();
		int counter = 0;		
		while (exceptionsIter.hasNext()) {
			ParamSettingsExceptionRule exception = exceptionsIter.next();
			// "Parameter name only" matches the default parameters-part-rule, so such exceptions
			// add nothing and are dropped; they do not count toward the limit.
			if (counter > MAX_NUM_OF_EXCEPTIONS || exception.getParamRule().equalsIgnoreCase("Parameter name only")){
				utilities.logMessage("ParametersSettingsUpgrader::reduceExceptionsListSize - Removing collector setting exception:"+exception.getParamName()+","+exception.getParamRule());
				// Removes through the iterator, so the caller's list is changed in place.
				exceptionsIter.remove();
			}else{
				counter++;
			}
		}
	}
	

			/**
			 * Create a ParametersSettings JDOM element under the "General" tab. 
			 * @param exceptionRulesList - the exception rules to add, may be null
			 * @return ParametersSettings element 
			 * @throws Exception technical failure
			 */
			public Element createParametersSettingsElement(List<ParamSettingsExceptionRule> exceptionRulesList) throws Exception {
				int recNumber = 1;
				Element paramSettingsElement = new  Element("parameters-settings");
				
				Element exceptionsListElement = new  Element("exceptions");
				
				Element partsSeperatorElement = new Element("URL-parts-seperator");
				Element paramsSeperatorElement = new Element("parameters-seperator");
				// The general default rule; exceptions override it for individual parameter names.
				Element paramRuleTypeElement = new Element("parameters-part-rule").setText("Parameter name only");
				
				final String QUESTION_MARK = String.valueOf('?');
				final String AMPERSAND = String.valueOf('&'); 
				
				// Separators go in CDATA so the ampersand is written literally rather than as an
				// entity.
				CDATA partsSeperatorCdata = new CDATA(QUESTION_MARK);
				CDATA paramsSeperatorCdata = new CDATA(AMPERSAND);
				
				partsSeperatorElement.addContent(partsSeperatorCdata);
				paramsSeperatorElement.addContent(paramsSeperatorCdata);
				
				// A null list still yields an empty exceptions element, so the tree always has all
				// four children.
				if (exceptionRulesList != null) 
				{
					Iterator<ParamSettingsExceptionRule> exceptionRulesIter = exceptionRulesList.iterator();
					while(exceptionRulesIter.hasNext())
					{
						
						ParamSettingsExceptionRule exceptionRule = exceptionRulesIter.next();
						
						// Element names are numbered from 1 in list order, e.g. exception1,
						// exception2; order after reduction decides numbering.
						Element exceptionRuleElement = new Element("exception" + recNumber);
						Element paramNameElement = new Element("param-name");
						Element ruleTypeElement = new Element("param-rule");
						
						ruleTypeElement.setText(exceptionRule.getParamRule());
						CDATA paramNameValue = new CDATA(exceptionRule.getParamName());
						paramNameElement.setContent(paramNameValue);
						
						exceptionRuleElement.addContent(paramNameElement);
						exceptionRuleElement.addContent(ruleTypeElement);
						
						exceptionsListElement.addContent(exceptionRuleElement);
						recNumber++;
					}
				}
				
				// Children are added in this fixed order: parts separator, parameters separator,
				// default rule, exceptions.
				paramSettingsElement.addContent(partsSeperatorElement);
				paramSettingsElement.addContent(paramsSeperatorElement);
				paramSettingsElement.addContent(paramRuleTypeElement);
				paramSettingsElement.addContent(exceptionsListElement);
				return paramSettingsElement;
			}

			/**
			 * Add the new ParamSettings element to the current registry for the updated collector.
			 */
			private void updateInstancesRegistry(Element paramSettingsElement) throws PssInternalException, Exception
			{

				//Build a general tab full path
				String fullRegPath = "";
				// Clustered instances write under the cluster path, so every member shares one
				// setting.
				if (instInfo.isInCluster()) {
					fullRegPath = Consts.getWebClusterRegistryPath(instInfo.getClusterName()) + "/settings/" + "general";
				} else {
					fullRegPath = Consts. getWebInstanceRegistryPath(instInfo.getServerName(), instInfo.getInstanceName()) + "/settings/" + "general";
				}
				utilities.logMessage("Adding parameters settings element to registry in path: " + fullRegPath);
				
				try {
					this.utilities.registrySetTree(fullRegPath, paramSettingsElement);
					
					
					// Trigger a tree fetch from the newly created path to verify the tree was created
					Element newParamElement = utilities.registryGetTree(fullRegPath + "/parameters-settings");
					XMLOutputter printer = new XMLOutputter();

					utilities.logMessage("tree: " + printer.outputString(newParamElement) + " was created in registry");
				} catch (PssInternalException e) {
					utilities.logMessage("Failed updating the registry with the new parameters settings element for instance:" + 
							instInfo.getInstanceName() +
							" on server: " + 
							instInfo.getServerName());
				}
			}		
			
			public static void main(String[] args) {
				
				InstanceInfo inst = new InstanceInfo();
				inst.setInstanceId(2039);
				inst.setInstanceName("IIS1_v95");
				inst.setServerName("test-server.example");
				
				try {
					ParametersSettingsUpgrader psu = new ParametersSettingsUpgrader(inst, null);
					psu.performCollectorSettingsUpgrade();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
}
