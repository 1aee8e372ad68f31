/*
 * Reads one parameter element from the registry tree at a request's path and returns it detached
 * in a storage response. When the read fails, the error is logged. A non-mandatory request then
 * gets null, and a mandatory one gets an element named after the parameter that holds the
 * request's default value.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.storage.agent.adaptors.requests.AdaptorRequest;
import com.sydalia.storage.agent.adaptors.requests.PreciseRegistryAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.AdaptorResponse;
import com.sydalia.storage.agent.adaptors.responses.PreciseRegistryAdaptorResponse;
import com.sydalia.storage.agent.adaptors.responses.PreciseRegistryStoragreResponse;

import org.jdom.Element;

public class PreciseRegistryAdaptor implements AdaptorAPI<AdaptorRequest, AdaptorResponse > {
	
	/**
	 * Set on each execute call, so getIdentifier reports the path of the most recent request
	 * handled by this instance.
	 */
	String path;
	
	@Override
	public String getIdentifier() {
		return path;
	}
	
	@Override
	public PreciseRegistryAdaptorResponse execute(AdaptorRequest request) {
		PreciseRegistryAdaptorRequest preciseRegistryAdaptorRequest = (PreciseRegistryAdaptorRequest)request;
		
		Element registryElement = null;
		try{
			path = preciseRegistryAdaptorRequest.getPath();
			registryElement = QuickRegistry.getTree(path);
			registryElement.detach(); // TODO how to work with 2 registry wanted
			String parm = preciseRegistryAdaptorRequest.getParm();
			// getChild gives null for a missing parameter, so the detach on the next line throws
			// NullPointerException, handled by its own catch below.
			Element keyNode = registryElement.getChild(parm);
			// Detaching leaves the key node with no parent, so the response holds it apart from
			// the registry tree.
			keyNode.detach();
			PreciseRegistryStoragreResponse prar = new PreciseRegistryStoragreResponse(keyNode);
			return prar;
		} catch (PssInternalException e) {
			// A PssInternalException here is logged with the path only; the NullPointerException
			// case below logs both the parameter and the path.
			request.getLogger().log(2, "7900900", new Object[] { path });
		} catch (NullPointerException e) {
				request.getLogger().log(2, "7900901", new Object[] { preciseRegistryAdaptorRequest.getParm(), preciseRegistryAdaptorRequest.getPath() });
		} catch (Exception e) {
			request.getLogger().log(2, "7990012", e);
		}
		try {
			// Reached after any failure above. Only mandatory requests get a default; others get
			// null.
			if(!preciseRegistryAdaptorRequest.isMandatory()) return null;
			
			Element defaultElement = new Element(preciseRegistryAdaptorRequest.getParm()).addContent(preciseRegistryAdaptorRequest.getDefaultValue());
			PreciseRegistryStoragreResponse prar = new PreciseRegistryStoragreResponse(defaultElement);
			return prar;
		} catch(Exception e) {
			request.getLogger().log(2, "7990012", e);
		}
		return null;
	}

}
