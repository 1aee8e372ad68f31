/*
 * Collection entry in which the user picks web-application-used-version from the versions of the
 * chosen application. Its scope requires web-type, collector-server-machine-name and
 * web-application-used, plus web-server-version when the server type uses a versions list. The
 * application is found by the chain web server type, then version, then application, resolved from
 * the parameters. The entry is enabled only in install mode and only when that application has a
 * version list.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.configuration.Application;
import com.sydalia.web.setup.components.configuration.ApplicationVersion;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;
import com.sydalia.web.setup.components.configuration.WebServerType;

import java.util.List;

public class EntryWebApplicationVersion extends CollectionEntryDetectList {

	public EntryWebApplicationVersion(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("web-type");
		addScope("collector-server-machine-name");
		addScope("web-application-used");
	}

	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException {
		// This is the same scope reset as in EntryWebApplicationType: the version scope is
		// removed, the base scope is checked, the version scope is re-added for list-mode types,
		// and the scope is checked again.
		removeScope("web-server-version");
		if (!super.isScopeExist(forceMandatory)) {
			return false;
		}
		
		WebServerType webServerType = CollectorInstallConfiguration.getInstance().getWebServerType(getParameters());
		if (webServerType.isVersionListEnabled()) {
			addScope("web-server-version");
		}
		
		return super.isScopeExist(forceMandatory);
	}
	
	
	@Override
	protected String getRequiredField() throws PssInternalException {
		return "web-application-used-version";
	}

	@Override
	protected boolean isDefaultMustBeFromList() {
		return true;
	}

	@Override
	protected List<String> getList() throws PssInternalException {
		Parameters parameters = getParameters();
		// Each link in the chain throws InfraException when its parameter names nothing
		// configured.
		Application application = CollectorInstallConfiguration.getInstance().getWebServerType(parameters).getWebServerVersion(parameters).getApplication(parameters);
		return application.getApplicationVersionNames();
	}
	
	@Override
	protected void handleDefaults() throws PssInternalException {
		Parameters parameters = getParameters();
		Application application = CollectorInstallConfiguration.getInstance().getWebServerType(parameters).getWebServerVersion(parameters).getApplication(parameters);
		String version = null;
		// There is no break, so the last selected version wins. For example, if versions A and B
		// are both selected, the default is B; if none is selected, no default is set.
		for (ApplicationVersion applicationVersion : application.getApplicationVersions()) {
			if (applicationVersion.isSelected()) {
				version = applicationVersion.getName();
			}
		}
		if (version != null) {
			getDefaults().setDefaultValue("web-application-used-version", version);
		}
		super.handleDefaults();
	}

	/**
	 * This is static, so other code can ask whether the version list applies without an entry
	 * instance. It throws if the server version or application cannot be resolved.
	 */
	public static boolean isEnabled(Parameters parameters) throws PssInternalException {
		Application application = CollectorInstallConfiguration.getInstance().getWebServerType(parameters).getWebServerVersion(parameters).getApplication(parameters);
		return application.isVersionListEnabled();
	}

	@Override
	protected boolean isEnabled() throws PssInternalException {
		if (getSetupProcess().getMode() instanceof SetupModeInstall) {
			return isEnabled(getParameters());
		}
		return false;
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		Parameters parameters = getParameters();
		WebServerType webServerType = CollectorInstallConfiguration.getInstance().getWebServerType(parameters); 
		// Because of short-circuit evaluation, getWebServerVersion is called only for list-mode
		// types, so types without a versions list never reach the lookup that would throw.
		return super.isMandatory() &&
				webServerType.isVersionListEnabled() &&
				webServerType.getWebServerVersion(parameters).isApplicationsListEnabled();
	}
}
