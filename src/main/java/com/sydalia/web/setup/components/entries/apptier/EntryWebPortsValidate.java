/*
 * Checks the web-ports parameter at syntax priority. Outside cluster mode it runs validateNotEmpty
 * on the parameter. It then passes every domain's ip other than ALL to IpUtil.validateIp.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.communication.IpUtil;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryWebPortsValidate extends CollectionEntryNoResponse {

	public EntryWebPortsValidate(SetupProcess parent) throws PssInternalException {
		super(parent);
		addScope("web-ports");
		addScope("is-cluster");
	}

	protected void execute() throws PssInternalException {
		if (getParameters().getParameterValueAsBoolean("is-cluster", true)) // that is valid (and even should) to be "" in case of CLUSTER.
			return;

		getParameters().validateNotEmpty("web-ports");
		// The complex view's sub-parameters are the domains, each carrying an ip attribute read
		// below.
		ComplexParameter complexParameter = getParameters().getParameterVerifyComplex("web-ports", true);
		for (ComplexSubParameter parameter : complexParameter.getSubParameters()) {
			String ip = parameter.getAttributeValue("ip", true);
			// ALL, the value bypass in EntryWebPorts sets for domain1, is not an address and so
			// skips IP validation.
			if (ip.equals("ALL"))
				continue;

			IpUtil.validateIp(ip);
		}

	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.SYNTAX;
	}
}
