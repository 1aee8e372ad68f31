/*
 * Holds the state shared by the list builders: the configuration and instances managers, obtained
 * through static accessors at construction, plus the client's request and a logger. Subclasses
 * walk webInstancesManager.getInstances() and read requestElement to build their responses.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstancesManager;
import com.sydalia.shared.util.logger.Logger;

import org.jdom.Element;

public abstract class AbstractInfoBuilder {
	protected WebInstancesManager webInstancesManager;
	protected WebConfigurationManager webConfManager;	
	protected Element requestElement;
	protected Logger logger; 
	
	public AbstractInfoBuilder(Element requestElement, Logger logger) throws Exception {
		webConfManager = WebConfigurationManager.getConfManager();
		// The cast requires instances() to return a WebInstancesManager at runtime, or
		// construction fails.
		webInstancesManager = (WebInstancesManager)
				BasicConfigurationManager.getConfManagerInstance().instances();
		this.logger = logger;
		this.requestElement = requestElement;
	}

}
