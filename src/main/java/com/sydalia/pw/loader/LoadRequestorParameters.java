/*
 * Holds a lazily built, process-wide map from technology to load type, read once from the
 * registry, and answers which load type a technology uses.
 */
package com.sydalia.pw.loader;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Properties;

import org.jdom.Element;

public class LoadRequestorParameters {
	
	private static LoadRequestorParameters lrp = null;
	private static Properties productsLoadType = new Properties();
	private static final String REGISTRY_LOCACTION  = "registry/products/pw/loader/load-types";

	private LoadRequestorParameters() throws PssInternalException {
    	Element loadType = QuickRegistry.getTree(REGISTRY_LOCACTION);
		for(Element item : XmlUtility.getChildren(loadType)){
			// Each child element's name is the technology key and its text is the load type.
			productsLoadType.setProperty(item.getName(), item.getText());
		}
	}
	
	public static LoadRequestorParameters getInstance() throws PssInternalException {

		if (null == lrp) {
			synchronized (LoadRequestorParameters.class) {
				if (null == lrp) {
					lrp = new LoadRequestorParameters();
				}
		    }
		}				
		return lrp;
	}   
 
	public static String getLoadType(String technology) throws PssInternalException {
		getInstance();
		String type = productsLoadType.getProperty(technology);
		// Technologies missing from the registry fall back to SIMPLE;
		// LoadRequest.loadRequestFactory builds a FullLoadRequest only for the exact value FULL.
		if(type==null)
			type = "SIMPLE";
		return type;
	}
  }
