/*
 * Resolves one named setting through a fixed chain of sources and wraps the first hit in a
 * response: the instance-specific override, then the general override, then the RegistryAdaptor
 * settings element, and finally an element built from the request's default value. Each source is
 * consulted only when the earlier ones returned null, so an override always wins over the same key
 * in the registry settings.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.storage.agent.adaptors.requests.AdaptorRequest;
import com.sydalia.storage.agent.adaptors.requests.PreciseRegistryStorageAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.AdaptorResponse;
import com.sydalia.storage.agent.adaptors.responses.PreciseRegistryStoragreResponse;
import com.sydalia.storage.agent.managers.SettingsManager;

import org.jdom.Element;

public class PreciseRegistryStorageAdaptor implements AdaptorAPI<AdaptorRequest, AdaptorResponse> {
	@Override
	public String getIdentifier() {
		return null;
	}

	@Override
	public AdaptorResponse execute(AdaptorRequest request) {
		Element registryElement = null;
		PreciseRegistryStorageAdaptorRequest registryRequest = (PreciseRegistryStorageAdaptorRequest) request;
		String param = registryRequest.getParm();
		SettingsManager settingsManager = SettingsManager.getInstance();
		
		//check the instance-specific override
		if(registryRequest.getInstanceName() != null){
			// The section name is the upper-cased instance name joined with an underscore, so
			// instance "db1" is looked up under OVERRIDE_DB1.
			registryElement = settingsManager.getData("OVERRIDE" + "_" + registryRequest.getInstanceName().toUpperCase(), param, SettingsManager.SettingFiles.OVERRIDE);
			if (registryElement != null) {
				//return override if found
				PreciseRegistryStoragreResponse prar = new PreciseRegistryStoragreResponse(registryElement);
				return prar;
			}
		}
		
		//check the general override
		registryElement = settingsManager.getData("OVERRIDE", param, SettingsManager.SettingFiles.OVERRIDE);
		if (registryElement != null) {
			//return override if found
			PreciseRegistryStoragreResponse prar = new PreciseRegistryStoragreResponse(registryElement);
			return prar;
		}
		
		//check the registry adaptor settings
		registryElement = settingsManager.getData("RegistryAdaptor");
		Element keyNode  = parseXml(registryElement, param);
		
		if (keyNode != null) {
			//return config value
			PreciseRegistryStoragreResponse prar = new PreciseRegistryStoragreResponse(keyNode);
			return prar;
		}
		
		//return default value
		Element defaultElement = new Element(param).addContent(registryRequest.getDefaultValue()); 
		PreciseRegistryStoragreResponse prar = new PreciseRegistryStoragreResponse(defaultElement);
		
		if (registryRequest.isMandatory()) {
			// A mandatory parameter found nowhere is logged with its name as the message argument,
			// but the caller still receives the default.
			request.getLogger().log(1, "7900900", new Object[] {param});
		}
		return prar;
	}

	private Element parseXml(Element root, String parm) {
		Element keyNode = root.getChild(parm);
		if (keyNode != null) {
			// Detaching removes the child from root, so it has no parent when it is handed to the
			// response.
			keyNode.detach();
		}
		return keyNode;
	}
}
