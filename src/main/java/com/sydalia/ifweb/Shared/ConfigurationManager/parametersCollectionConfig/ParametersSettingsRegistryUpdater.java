/*
 * Writes a parameters-settings configuration into the registry of chosen web instances and
 * restarts their agents so the change is picked up. addParametersSettingsElement builds an element
 * in the layout that ParametersSettings reads: fixed '?' and '&' separators in CDATA, the
 * parameter rule text, and an exceptions element holding numbered exception children.
 * updateInstancesRegistry then stores that element under "general\" for each listed instance,
 * calls setCollectorSettings, and restarts either that instance's agent or every agent in its
 * cluster. The constructor takes both managers from global configuration-manager accessors, so
 * they must already be set up.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.shared.Exceptions.RegistryException;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstancesManager;
import com.sydalia.ifweb.Shared.I4WAgents;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.CDATA;
import org.jdom.Element;

public class ParametersSettingsRegistryUpdater {
    
    protected WebConfigurationManager webConfManager;
    protected WebInstancesManager webInstancesManager;
    
    public ParametersSettingsRegistryUpdater() throws Exception
    {
        // The instances manager is cast to WebInstancesManager; a different implementation would
        // fail here with ClassCastException.
        webConfManager = WebConfigurationManager.getConfManager();
        webInstancesManager = (WebInstancesManager) BasicConfigurationManager.getConfManagerInstance().instances();
    }
    
    public void addParametersSettingsElement(List<Element> instanceIdsList, String ruleType, List<ParamSettingsExceptionRule> exceptionRulesList) throws Exception
    {
        int recNumber = 1;
        Element exceptionRuleElement;
        Element ruleTypeElement;
        Element paramNameElement;
        Element paramSettingsElement = new Element("parameters-settings");
        Element exceptionsListElement = new Element("exceptions");
        Element partsSeperatorElement = new Element(String.valueOf("URL-parts-seperator"));
        Element paramsSeperatorElement = new Element(String.valueOf("parameters-seperator"));
        Element paramRuleTypeElement = new Element("parameters-part-rule").setText(ruleType);
        // The separators are always '?' and '&', the same as the defaults in ParametersSettings;
        // callers cannot change them here.
        CDATA partsSeperatorCdata = new CDATA(String.valueOf('?'));
        CDATA paramsSeperatorCdata = new CDATA(String.valueOf('&'));
        
        partsSeperatorElement.addContent(partsSeperatorCdata);
        paramsSeperatorElement.addContent(paramsSeperatorCdata);
        
        Iterator<ParamSettingsExceptionRule> exceptionRulesIter;
        
        // With a null rule list the exceptions element is still added, just with no children.
        if(exceptionRulesList != null)
        {
            exceptionRulesIter = exceptionRulesList.iterator();

            while(exceptionRulesIter.hasNext())
            {
                ParamSettingsExceptionRule exceptionRule = exceptionRulesIter.next();
                // Names run exception1, exception2, and so on; ParametersSettings accepts any
                // child whose name starts with "exception", so it does not depend on the numbers.
                exceptionRuleElement = new Element("exception" + recNumber);
                paramNameElement = new Element("param-name");
                ruleTypeElement = new Element("param-rule");
                ruleTypeElement.setText(exceptionRule.getParamRule());
                // The parameter name goes in CDATA and the rule as plain text; ParametersSettings
                // lower-cases the name and converts the rule text to a code when it reads them
                // back.
                paramNameElement.setContent(new CDATA(exceptionRule.getParamName()));
                exceptionRuleElement.addContent(paramNameElement);
                exceptionRuleElement.addContent(ruleTypeElement);
                exceptionsListElement.addContent(exceptionRuleElement);
                recNumber++;
            }

        }

        paramSettingsElement.addContent(partsSeperatorElement);
        paramSettingsElement.addContent(paramsSeperatorElement);
        paramSettingsElement.addContent(paramRuleTypeElement);
        paramSettingsElement.addContent(exceptionsListElement);
        
        // The same element object is passed for every listed instance.
        updateInstancesRegistry(instanceIdsList, paramSettingsElement);
    }
    
    private WebInstanceInfo getInstanceInfo(String instanceIdStr)
    {
        // The text must parse as a long; otherwise NumberFormatException is thrown and the
        // remaining instances in the list are not updated.
        long instanceId = new Long(instanceIdStr).longValue();
        return webInstancesManager.getByID(instanceId);
        
    }
    
    private void updateInstancesRegistry(List<Element> instanceIdsList, Element paramSettingsElement) throws RegistryException, PssInternalException, Exception
    {
        Iterator<Element> instancesIter = instanceIdsList.iterator();
        WebInstanceInfo instInfo;
        String path;
        String clusterName;
        Iterator<WebInstanceInfo> clusterInstancesIter;

        while(instancesIter.hasNext()) {
            // Each list element carries one instance id as its text.
            instInfo = getInstanceInfo(instancesIter.next().getText());

            // The registry path is "general\", where ParametersSettings looks up
            // general\parameters-settings.
            path = "general\\";
            instInfo.setRegistryTree(path, paramSettingsElement);
            instInfo.setCollectorSettings();

            clusterName = instInfo.getClusterName();

            // With no cluster only this instance's agent is restarted. Otherwise every instance in
            // the cluster is restarted, so if two listed instances share a cluster, its agents are
            // restarted once for each.
            if(clusterName == null)
            {
                I4WAgents.restartAgent(instInfo); 
            }
            else
            {
                clusterInstancesIter = webInstancesManager.getInstancesByCluster(clusterName).iterator();

                while(clusterInstancesIter.hasNext()) {
                    I4WAgents.restartAgent(clusterInstancesIter.next());
                } 
            }
        }
    
    }
    
    /**
     * Runs the updater once with a single instance id, the rule text "none" and three sample
     * exception rules, and prints any exception.
     */
    public static void main(String[] args) {
        try {
            ParametersSettingsRegistryUpdater p = new ParametersSettingsRegistryUpdater();
            List<Element> instanceIdsList = new LinkedList<Element>();
            instanceIdsList.add(new Element("id").setText("2039"));
            List<ParamSettingsExceptionRule> exceptionRulesList = new LinkedList<ParamSettingsExceptionRule>();
            exceptionRulesList.add(new ParamSettingsExceptionRule("paramName1", "rule1"));
            exceptionRulesList.add(new ParamSettingsExceptionRule("paramName2", "rule2"));
            exceptionRulesList.add(new ParamSettingsExceptionRule("paramName3", "rule3"));
            p.addParametersSettingsElement(instanceIdsList, "none", exceptionRulesList);
        } catch (Exception e) {                 
            e.printStackTrace();
        }
                
        
    }
    

}
