/*
 * Builds the list of web server type names offered for web-type from the collector install
 * configuration. EntryWebServerTypeValidate reuses the same list to validate the chosen value.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.applications.core.ApplicationType;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.IgnroeCaseComparator;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;
import com.sydalia.web.setup.components.configuration.WebServerType;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class EntryWebServerType extends CollectionEntryDetectList {

	public EntryWebServerType(SetupProcess parent) throws PssInternalException {
		super(parent);
		addScope("is-cluster");
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "web-type";
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws PssInternalException
	 */
	protected List<String> getList() throws PssInternalException {
		return getWebServersTypes();
	}

	/**
	 * A configured type is kept only if it is relevant to the current application type and, when
	 * is-cluster is true, supports clusters. The survivors are sorted with IgnroeCaseComparator.
	 * E.g. in cluster mode a relevant type without cluster support is dropped.
	 */
	public List<String> getWebServersTypes() throws PssInternalException {

		boolean isCluster = getParameters().getParameterValueAsBoolean("is-cluster", true);
		String applicationType = new ApplicationType(getParameters()).getType();
		// Starts empty, so a configuration with no matching type yields an empty list.
		List<String> list = new LinkedList<String>();
		List<WebServerType> webServerTypes = CollectorInstallConfiguration.getInstance().getWebServerTypes();
		for (WebServerType webServerType : webServerTypes) {
			if (isCluster && !webServerType.isClusterSupport())
				continue;
			if (!webServerType.isApplicationTypeRelevant(applicationType))
				continue;

			list.add(webServerType.getName());
		}
		Collections.sort(list, new IgnroeCaseComparator());
		return list;

	}
}
