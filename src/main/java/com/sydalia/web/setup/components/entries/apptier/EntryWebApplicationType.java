/*
 * Collection entry in which the user picks web-application-used from a list of the applications
 * supported by the selected web server version. Its scope always needs web-type and
 * collector-server-machine-name, and it adds web-server-version only when that server type uses a
 * versions list. The choices, the defaults, and whether the entry is enabled all come from the
 * WebServerVersion that CollectorInstallConfiguration resolves from the current parameters. The
 * entry is enabled only in install mode.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.applications.core.ApplicationType;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.configuration.Application;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;
import com.sydalia.web.setup.components.configuration.WebServerType;
import com.sydalia.web.setup.components.configuration.WebServerVersion;

import java.util.List;

public class EntryWebApplicationType extends CollectionEntryDetectList {

	public EntryWebApplicationType(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("web-type");
		addScope("collector-server-machine-name");
	}

	@Override
	protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException {
		// The version scope is removed first, so a scope added for an earlier web type does not
		// remain. The base check must pass before the web type can be resolved; the second check
		// then includes web-server-version if it applies.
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
		return "web-application-used";
	}

	@Override
	protected boolean isDefaultMustBeFromList() {
		return true;
	}

	@Override
	protected List<String> getList() throws PssInternalException {
		Parameters parameters = getParameters();
		// Resolving the version throws InfraException if web-server-version does not name a
		// configured version.
		WebServerVersion webServerVersion = CollectorInstallConfiguration.getInstance().getWebServerType(parameters).getWebServerVersion(parameters);
		String applicationType = new ApplicationType(getParameters()).getType();
		// A null application type lists every application, because Application treats null as
		// relevant.
		return webServerVersion.getApplicationNamesList(applicationType);
	}

	@Override
	protected void handleDefaults() throws PssInternalException {
		Parameters parameters = getParameters();
		// The version is resolved before the branch below, so an unknown version throws even when
		// an application type is already known.
		WebServerVersion webServerVersion = CollectorInstallConfiguration.getInstance().getWebServerType(parameters).getWebServerVersion(parameters);
		String applicationType = new ApplicationType(getParameters()).getType();

		// A known application type takes priority as the default. Otherwise the first application
		// marked selected is used, and if none is selected, no default is set here.
		if (applicationType != null) {
			getDefaults().setDefaultValue(getRequiredField(), applicationType);
			super.handleDefaults();
			return;
		}

		for (Application application : webServerVersion.getApplicationsList()) {
			if (application.isSelected()) {
				getDefaults().setDefaultValue(getRequiredField(), application.getName());
				break;
			}
		}

		super.handleDefaults();
	}

	@Override
	protected boolean isEnabled() throws PssInternalException {
		// Outside install mode the entry is always disabled. In install mode it follows the
		// version's applications-list flag.
		if (getSetupProcess().getMode() instanceof SetupModeInstall) {
			Parameters parameters = getParameters();
			WebServerVersion webServerVersion = CollectorInstallConfiguration.getInstance().getWebServerType(parameters).getWebServerVersion(parameters);
			return webServerVersion.isApplicationsListEnabled();
		}
		return false;
	}
	
	@Override
	public boolean isMandatory() throws PssInternalException {
		Parameters parameters = getParameters();
		// The entry is mandatory only when the base rule holds and the server type uses a versions
		// list.
		return super.isMandatory() && CollectorInstallConfiguration.getInstance().getWebServerType(parameters).isVersionListEnabled();
	}
}
