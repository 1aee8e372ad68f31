/*
 * Declares how a named complex parameter is read from a registry path as a string and written
 * back, with or without overriding.
 */
package com.sydalia.infra.setup.core.registry.formatters;

import com.sydalia.shared.util.exception.PssInternalException;

public interface ComplexParameterFormatter {
	public String getFromRegistry(String parameterName, String path) throws PssInternalException;
	public void setToRegistry(String parameterName, String parameterValue, String path, boolean override) throws PssInternalException;
}
