/*
 * Checks the syntax of the web-server parameters collected during setup and rejects combinations
 * that the chosen server type does not support. The constructor fixes a base scope of web-type and
 * the two install flags. isScopeExist then adds server-specific parameters according to the type
 * read from the parameters, so the entry applies only once those are present too. execute
 * validates in order: the type, then the version/application/application-version chain when the
 * configured type lists versions, then the server-specific fields, then the two install flags. Any
 * failure is an InfraException carrying a UiMessage.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;
import com.sydalia.web.setup.components.types.WebServerTypeCode;
import com.sydalia.web.setup.components.types.bits.FactoryWebServerBits;

public class EntryWebSyntaxMandatory extends CollectionEntryNoResponse
{

	public EntryWebSyntaxMandatory(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);

		addScope("web-type");
		addScope("install-filters");
	
		addScope("install-dynamic-instrumentation");
	}

	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException
	{
		// Type-dependent scopes are cleared on every call, so a parameter added for a previously
		// chosen type does not linger after the type changes. For example, web-configuration-file
		// is dropped after switching to IIS.
		removeScope("web-real-name");
		removeScope("web-iis-instance-number");
		removeScope("web-configuration-file");
		removeScope("web-server-bits");

		// If the base check over the fixed scope fails, no type-dependent parameter is added and
		// the type is never produced.
		if (!super.isScopeExist(forceMandatory)) return false;

		WebServerTypeCode type = WebServerTypeCode.produce(getParameters());

		// IIS needs a real name and an instance number instead of a configuration file. OTHER, and
		// any type reporting an empty configuration, get neither.
		if (WebServerTypeCode.IIS.equals(type))
		{
			addScope("web-real-name");
			addScope("web-iis-instance-number");
		}
		else if (!WebServerTypeCode.OTHER.equals(type) &&
			     !type.isEmptyConfiguration())
		{
			addScope("web-configuration-file");
		}

		// Apache and iPlanet additionally depend on the server bitness, independently of the
		// branch above.
		if (WebServerTypeCode.APACHE.equals(type) || WebServerTypeCode.IPLANET.equals(type))
		{
			addScope("web-server-bits");
		}

		// The base check runs again, now covering the type-dependent scopes just added.
		return super.isScopeExist(forceMandatory);
	}

	@Override
	protected void execute() throws PssInternalException
	{
		Parameters parameters = getParameters();

		// The type must be present before WebServerTypeCode.produce and getWebServerType read it.
		parameters.validateNotEmpty("web-type");

		WebServerTypeCode type = WebServerTypeCode.produce(getParameters());

		// Verifying that the server type matches the version.
		if (CollectorInstallConfiguration.getInstance().getWebServerType(parameters).isVersionListEnabled())
		{
			parameters.validateNotEmpty("web-server-version");

			// The value must be one of the version names offered by the configured type. Each
			// deeper level (application, then application version) is validated only when the
			// level above enables its list.
			parameters.validateCollection(
				"web-server-version",
				true,
				CollectorInstallConfiguration.getInstance().getWebServerType(parameters).getWebServerVersionNames(null),
				true);

			if (CollectorInstallConfiguration.getInstance().getWebServerType(parameters).getWebServerVersion(parameters).isApplicationsListEnabled())
			{
				parameters.validateNotEmpty("web-application-used");

				parameters.validateCollection(
					"web-application-used",
					true,
					CollectorInstallConfiguration.getInstance().getWebServerType(parameters).getWebServerVersion(parameters).getApplicationNamesList(null),
					true);

				if (CollectorInstallConfiguration.getInstance().getWebServerType(parameters).getWebServerVersion(parameters).getApplication(parameters).isVersionListEnabled())
				{
					parameters.validateNotEmpty("web-application-used-version");

					parameters.validateCollection(
						"web-application-used-version",
						true,
						CollectorInstallConfiguration.getInstance().getWebServerType(parameters).getWebServerVersion(parameters).getApplication(parameters).getApplicationVersionNames(),
						true);
				}
			}
		}

		// Checking specific parameters
		if (WebServerTypeCode.IIS.equals(type))
		{
			parameters.validateNotEmpty("web-real-name");
			// The instance number must parse as an integer, not just be non-empty.
			parameters.validateInteger("web-iis-instance-number");
		}
		else if (!WebServerTypeCode.OTHER.equals(type) &&
			     !type.isEmptyConfiguration() && 
			     CollectorInstallConfiguration.getInstance().getWebServerType(parameters).isInstallDirMandatory())
		{
			// The file is required only when the configured type marks its install directory as
			// mandatory. This is narrower than isScopeExist, which adds the scope without that
			// condition.
			parameters.validateNotEmpty("web-configuration-file");
		}

		if (WebServerTypeCode.APACHE.equals(type) || WebServerTypeCode.IPLANET.equals(type))
		{
			// The returned bits object is discarded; the lookup of the mandatory web-server-bits
			// value by name serves as its check.
			new FactoryWebServerBits().getByName(getParameters().getParameterValue("web-server-bits", true));
		}

		parameters.validateBoolean("install-filters", true);
		parameters.validateBoolean("install-dynamic-instrumentation", true);

		// A flag set to true for a type that lacks the matching capability fails with message
		// 17650.
		validateSupported(
			parameters,
			"install-filters",
			CollectorInstallConfiguration.getInstance().getWebServerType(parameters).isServerSideEnabled(parameters));

		validateSupported(
			parameters,
			"install-dynamic-instrumentation",
			CollectorInstallConfiguration.getInstance().getWebServerType(parameters).isDynamicInstEnabled(parameters));

		boolean webFilters = parameters.getParameterValueAsBoolean("install-filters", true);
		boolean dynamicInst = parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true);

		// At least one monitoring method must be chosen. Both flags false fails with message
		// 17649.
		if (!dynamicInst && !webFilters)
		{
			throw new InfraException(new UiMessage(17649));
		}
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException
	{
		return CollectionEntryPriority.SYNTAX;
	}
	
	/**
	 * Only a true value is checked against support; false is always accepted. For example,
	 * install-filters=true with isServerSideEnabled false throws with parameter-name
	 * "install-filters".
	 */
	private void validateSupported(Parameters parameters, String parameterName, boolean isSupported) throws PssInternalException
	{
		parameters.validateBoolean(parameterName, true);
		
		boolean value = parameters.getParameterValueAsBoolean(parameterName, true);

		if (value && !isSupported)
		{
			UiMessage message = new UiMessage(17650);
			message.setParameter("parameter-name", parameterName);
			throw new InfraException(message);			
		}
	}
}
