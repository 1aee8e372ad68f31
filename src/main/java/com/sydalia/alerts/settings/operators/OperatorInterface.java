package com.sydalia.alerts.settings.operators;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Map;

public interface OperatorInterface
{
	//global parameter names
	public static final String USER_ID = "userId";
	/**
	 * Shared key names for the parameter map passed to operate; operators read values back by
	 * these names.
	 */
	public static final String INSTANCE_IDS = "INSTANCE_IDS";
	public static final String INDICATOR_IDS = "INDICATOR_IDS";
	public static final String INSTANCE_METRIC_ACTIVATION_MAP = "INSTANCE_METRIC_ACTIVATION";

	/**
	 * Execute the operation.
	 *
	 * @throws com.sydalia.shared.util.exception.PssInternalException
	 *           Thrown in case of error.
	 */
	public void operate(Map<String, Object> parameters) throws PssInternalException;
}
