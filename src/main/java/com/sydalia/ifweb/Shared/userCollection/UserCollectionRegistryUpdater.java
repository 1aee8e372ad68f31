package com.sydalia.ifweb.Shared.userCollection;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.shared.Exceptions.RegistryException;
import com.sydalia.ifweb.Shared.ConfigurationManager.UserCollection.FormRecord;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstancesManager;
import com.sydalia.ifweb.Shared.I4WAgents;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class UserCollectionRegistryUpdater
{
	/**
	 * Both managers are taken from the shared configuration singletons when the object is created.
	 */
	protected WebConfigurationManager webConfManager   = WebConfigurationManager.getConfManager();
	protected WebInstancesManager     webInstancesManager = (WebInstancesManager) BasicConfigurationManager.getConfManagerInstance().instances();
	
	public UserCollectionRegistryUpdater() throws Exception
	{
	}
	
	
	public void addMethod(List<Element> instanceIdsList, String methodName) throws Exception
	{
		Element methodElement = new Element("method");
		methodElement.addContent(new Element("name").setText(methodName));
		updateInstancesRegistry(instanceIdsList, methodElement);
	}	

	public void addUserDefinedMethod(List<Element> instanceIdsList, String methodName, String extractFrom, String collect) throws Exception
	{
		Element methodElement = new Element("method");
		
		methodElement.addContent(new Element("name").setText(methodName));
		methodElement.addContent(new Element("type").setText(extractFrom));
		methodElement.addContent(new Element("collect").setText(collect));

		updateInstancesRegistry(instanceIdsList, methodElement);
	}
	
	public void addFormsMethod(List<Element> instanceIdsList, List<FormRecord> formRecordsList) throws Exception 
	{
		// Records are named record1, record2 and so on, in list order. UserCollClientUpdater reads
		// every child of records whatever its name.
		int recNumber = 1;
		Element methodElement  = new Element("method");
		Element recordsElement = new Element("records");
		Iterator<FormRecord> formRecordsIter = formRecordsList.iterator();
		
		while (formRecordsIter.hasNext()) {
			FormRecord formRec = formRecordsIter.next();
			Element recordElement = new Element("record" + recNumber);
			
			recordElement.addContent(new Element("url").setText(formRec.getUrl()));
			recordElement.addContent(new Element("type").setText(formRec.getActionType()));
			recordElement.addContent(new Element("fieldname").setText(formRec.getFieldName()));
			recordElement.addContent(new Element("formname").setText(formRec.getFormName()));
			recordsElement.addContent(recordElement);
			recNumber += 1;
		}
		// The capitalized "Forms" still matches, because UserCollClientUpdater lowercases the name
		// before comparing.
		methodElement.addContent(new Element("name").setText("Forms"));
		methodElement.addContent(recordsElement);
		
		updateInstancesRegistry(instanceIdsList, methodElement);
	}
		
	private WebInstanceInfo getInstanceInfo(String instanceIdStr)
	{
		// Text that is not a number throws NumberFormatException.
		long instanceId = new Long(instanceIdStr);
		return webInstancesManager.getByID(instanceId);
	}
	
	private void updateInstancesRegistry(List<Element> instanceIdsList, Element methodElement)
	throws RegistryException, PssInternalException, Exception
	{
		// The same element object is passed to every instance in the list.
		Element userCollectionElement  = new Element("user-collection");
		userCollectionElement.addContent(methodElement);
				
	    Iterator<Element> instancesIter = instanceIdsList.iterator();
	    
	    while (instancesIter.hasNext()) {	
			WebInstanceInfo instInfo = getInstanceInfo(instancesIter.next().getText());
			String path = "general\\";
			instInfo.setRegistryTree(path,userCollectionElement);
			instInfo.setUserCollectionData();
			
		    String clusterName = instInfo.getClusterName();
			
		    // No cluster means only this instance's agent is restarted.
		    if (clusterName == null) {
		    	I4WAgents.restartAgent(instInfo);		    // restart instance agent
		    	continue;
		    }
		    
		    // This runs once per listed instance, so two listed instances in the same cluster
		    // cause that cluster's agents to restart twice.
		    Iterator<WebInstanceInfo> clusterInstancesIter = webInstancesManager.getInstancesByCluster(clusterName).iterator();	    
		    while (clusterInstancesIter.hasNext())
				I4WAgents.restartAgent(clusterInstancesIter.next());	// restart agent of each cluster instance
	    }
	}
}
