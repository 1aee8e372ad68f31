package com.sydalia.alerts.settings.cli.actions;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Creates the CLI action matching the requested alert settings action.
 */
public class CliActionsFactory {

	/** The Constant REMOVE_ACTIONS. */
	private static final String REMOVE_ACTIONS = "remove-actions";

	/** The Constant CONFIGURE_ACTIONS. */
	private static final String CONFIGURE_ACTIONS = "configure-actions";

	/** The Constant COPY_FROM_INSTANCE. */
	private static final String COPY_FROM_INSTANCE = "copy-from-instance";

	/** The Constant ENABLE_DISABLE_SETTINGS. */
	private static final String ENABLE_DISABLE_SETTINGS = "enable-disable";

	/**
	 * Gets the action and verify by it whether all parameters have been defined
	 * correctly.
	 * 
	 * @param userId the user id of the logged in user
	 * @param settingsAction the settings action
	 * @param parameters
	 *            all CLI parameters
	 * @return the action
	 * @throws PssInternalException
	 *             the pss internal exception
	 */
	public static AbstractCliAction getAction(String userId, String settingsAction, Parameters parameters) throws PssInternalException {
		// Comparisons are exact and case-sensitive, and settingsAction must not be null.
		AbstractCliAction rc = null;
		// We perform a different type of validation according to the changing
		// alert settings request
		if (settingsAction.equals(ENABLE_DISABLE_SETTINGS)) {
			rc = new ModifyMetricsActivationAction(userId, parameters);
		}

		else if (settingsAction.equals(COPY_FROM_INSTANCE)) {
			rc = new CopySettingsFromInstanceAction(userId, parameters);
		} else if (settingsAction.equals(CONFIGURE_ACTIONS)) {
			rc = new ConfigureActionsAction(userId, parameters);
		} else if (settingsAction.equals(REMOVE_ACTIONS)) {
			rc = new RemoveActionsAction(userId, parameters);
		} else {
			// An unknown action fails with 11911 and carries both the action and the supported
			// list as parameters.
			PssInternalException e = new PssInternalException("Action " + settingsAction + " is not supported." + " Choose one of the following: " + getAllActions());
			e.setErrorNumber(11911);
			e.setParameter("action", settingsAction);
			e.setParameter("actionsList", getAllActions());
			throw e;
		}
		return rc;
	}
	
	/**
	 * Gets the all actions which this factory is familiar with.
	 * 
	 * @return the all actions
	 */
	public static String getAllActions() {
		// Keep this list in step with the branches in getAction; it is what the user is shown on
		// an unsupported action.
		return REMOVE_ACTIONS + "," + CONFIGURE_ACTIONS + "," + COPY_FROM_INSTANCE + "," + ENABLE_DISABLE_SETTINGS;
	}
}
