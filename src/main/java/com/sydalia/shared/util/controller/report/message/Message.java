/*
 * Defines a configurable message text together with the parameter names found inside it.
 */
package com.sydalia.shared.util.controller.report.message;

import com.sydalia.api.sharedutil.configuration.Configurable;

import java.util.List;

public interface Message extends Configurable
{
	public String getText();
	public List<String> getParametersNames();
}
