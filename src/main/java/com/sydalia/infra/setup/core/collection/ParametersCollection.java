package com.sydalia.infra.setup.core.collection;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.collection.defaults.Defaults;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.maintenance.MaintenanceMode;
import com.sydalia.infra.setup.core.parallel.ParallelAction;
import com.sydalia.infra.setup.core.parallel.ParallelNotifier;
import com.sydalia.infra.setup.core.parallel.ParallelRequest;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessIndepthFocal;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeEdit;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;

import org.jdom.Element;

/**
 * Holds the parameter collection state of one setup process between GUI or batch requests.
 */
public class ParametersCollection implements Cloneable {
	// ---------------------------
	// members
	// ---------------------------
	private SetupProcess m_process;
	private CollectionEntries m_entries;

	/**
	 * Updated from each GUI request before the entries are scanned.
	 */
	private RequiredFields m_currentRequiredFields = new RequiredFields();

	// ---------------------------
	// constructors
	// ---------------------------
	public ParametersCollection(SetupProcess process) throws PssInternalException {
		// members
		m_process = process;
	}

	// ---------------------------
	// public methods
	// ---------------------------
	public Element handleGuiRequest(
			GuiApi guiApi,
			String requestId,
			Element request,
			boolean summary,
			Defaults defaults,
			boolean extracted,
			int timeEstimation) throws PssInternalException {
		// The login user and GUI mode are added to the user parameters, so they reach the defaults
		// and the process.
		String userName = request.getChildText("login-user-id");
		Parameters parametersFromUser = ParametersXml.produce(request, true);
		// add user
		parametersFromUser.setParameter("login-user-id", userName);
		parametersFromUser.setParameter("gui-mode", true);
		defaults.setParametersFromUser(parametersFromUser, false);
		// update the current/next required fields
		m_currentRequiredFields.setRequiredFields(request);
		// perform
		return handleParameters(
				guiApi, requestId, parametersFromUser, summary, defaults, extracted, timeEstimation);
	}

	public Element handleBatchRequest(GuiApi guiApi, Parameters parameters, boolean noParametersLoad)
			throws PssInternalException {
		// The mode is read before anything is loaded, because it decides whether stored parameters
		// are used.
		SetupMode mode = new FactorySetupMode().produce(parameters.getParameterValue("setup-mode", true));
		if (noParametersLoad) {
			// With noParametersLoad the given parameters only become the before-edit baseline, and
			// nothing stored is read.
			m_process.getParametersBeforeEditChange().setParameters(parameters);
		} else {
			// uninstall and edit work on the stored parameters
			if ((mode instanceof SetupModeEdit) || (mode instanceof SetupModeUninstall)) {
				// load the stored parameters
				m_process.loadParameters(LoadPasswords.produce(mode), true);
				// update any parameters from the cli that are available
				m_process.getParameters().setParameters(parameters);
				// for the edit/uninstall all parameters are here
				parameters = m_process.getParameters();
			}
		}
		Defaults defaults = new Defaults();
		defaults.setParametersFromUser(parameters, true);
		int timeEstimation = 1;
		// In GUI progress mode the collection weight is the whole progress total, otherwise it is
		// 1.
		if (GuiApiProgress.isGuiProgressMode(guiApi)) {
			// use the total of the progress bar as the collection weight
			GuiApiProgress progress = (GuiApiProgress) guiApi;
			timeEstimation = progress.getProgress().getTotal();
		}
		try {
			return handleParameters(guiApi, "cli", parameters, true, defaults, false, timeEstimation);
		} catch (Exception e) {
			// if failed quit with an end event
			ParallelRequest information = new ParallelRequest(guiApi, getParameters(), ParallelAction.SETUP_END);
			new ParallelNotifier().update(information);
			throw new InfraException(e, "error in batch collection");
		}
	}

	private Element handleParameters(
			GuiApi guiApi,
			String requestId,
			Parameters parameters,
			boolean summary,
			Defaults defaults,
			boolean extracted,
			int timeEstimation) throws PssInternalException {
		// verify maintenance mode
		MaintenanceMode.verify();
		// update the gui communication api as new for each request
		m_process.setGuiApi(guiApi);
		// update use session
		m_process.progressUseSession();
		// handle
		Element ret = null;
		try {
			ret = handleRequestWorker(requestId, parameters, summary, defaults, extracted, timeEstimation);
		} catch (Exception e) {
			SetupLogger.trace(e, "error in parameters collection");
			throw new InfraException(e, "error in parameters collection");
		}
		// trace
		SetupLogger.trace("prepare request done");
		// return
		return ret;
	}

	private Element handleRequestWorker(
			String requestId,
			Parameters parametersFromUser,
			boolean summary,
			Defaults defaults,
			boolean extracted,
			int timeEstimation) throws PssInternalException {
		// update the parameters with the gui request
		m_process.getParameters().update(parametersFromUser);
		// revert the focal operation mode
		SetupProcessIndepthFocal.revertMode(m_process);
		// update process defaults from overrides
		defaults.loadOverrides(m_process);
		// trace
		SetupLogger.traceMajor("prepare request (" + requestId + ") for (" + m_process
				+ ") starting, parameters are:\n" + m_process.getParameters());
		// when extracting the collection state must be reset - so effects and defaults are not confused with state
		if (extracted) {
			// reset defaults to what was given from the user in this iteration
			defaults.setParametersFromUser(m_process.getParameters(), true);
		}
		// check if entries created
		if (m_entries == null) {
			// create the entries
			m_entries = RegisteredProducts.getInstance().getSetupHandlers().getCollectionEntries(m_process);
			CollectionEntries productHandlers = m_process.getCollectionEntries();
			if (productHandlers != null) { m_entries.addEntries(productHandlers); }
		}
		// update entries with the current parameter collection instance
		m_entries.setParametersCollection(this);
		// perform the scan
		Element ret = m_entries.scan(requestId, summary, defaults, extracted, timeEstimation);
		// trace
		SetupLogger.getLogger().fine(
				"prepare request (" + requestId + ") for (" + m_process + ") done, parameters are:\n" +
						m_process.getParameters());
		// return response
		return ret;
	}

	public RequiredFields getCurrentRequiredFields() {
		return m_currentRequiredFields;
	}

	public Parameters getParameters() {
		return m_process.getParameters();
	}

	public SetupProcess getSetupProcess() {
		return m_process;
	}

	/**
	 * The copy gets its own deep copy of the entries.
	 */
	public ParametersCollection deepClone() throws PssInternalException {
		ParametersCollection instance = null;
		try {
			instance = (ParametersCollection) clone();
		} catch (Exception e) {
			throw new InfraException(e, "failed to clone");
		}
		if (m_entries != null) {
			instance.m_entries = m_entries.deepClone();
		}
		// This reassigns this object's process, not the copy's, so the copy still holds the
		// earlier process.
		m_process = m_process.deepClone();
		return instance;
	}

	/**
	 * Parameters move from the current process into the new one before it takes its place.
	 */
	public void updateSetupProcess(SetupProcess process, GuiApiProgress guiApi) throws PssInternalException {
		// update parameters
		process.init(m_process.getParameters(), guiApi);
		// update process
		m_process = process;
	}

	// ---------------------------
	// overridden methods
	// ---------------------------
	@Override
	public String toString() {
		return m_process.getIds() + "\n" + m_process.getParameters().toString() + "\n";
	}
}
