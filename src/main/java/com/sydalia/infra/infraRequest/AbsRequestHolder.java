/*
 * Base for request objects: it holds the request element and the GlobalRequest that owns it, and
 * its perform returns null until a subclass overrides it. All subclasses share the one logger
 * declared here.
 */
package com.sydalia.infra.infraRequest;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import org.jdom.Element;

public abstract class AbsRequestHolder 
	{
	protected static final Logger logger = LogService.loadLoggerUniqueComponent("com.sydalia.infra.infraRequest", "IN", "FP", null);
	public static final String COMMAND = "command";
	protected Element m_request;
	private GlobalRequest m_global;
	
	public void setGlobalRequest(GlobalRequest globalRequest) {
		m_global = globalRequest;
	}
	public GlobalRequest getGlobalRequest() {
		return m_global;
	}
	public void setRequest(Element request) throws Exception {
		m_request = request;
	}

	public Element perform() throws PssInternalException {
		return null;
	}
	
	}
