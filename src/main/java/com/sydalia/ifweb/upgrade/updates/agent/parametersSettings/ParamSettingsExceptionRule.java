package com.sydalia.ifweb.upgrade.updates.agent.parametersSettings;

/**
 * One exception of the parameters settings: a parameter name and the rule text applied to it
 * instead of the general parameters-part-rule ("None", "Parameter name only",
 * "Parameter name and value"). Loaded from the old collector settings tables and written to
 * the registry as an exceptionN element.
 */
public class ParamSettingsExceptionRule {

	private String paramName;
	private String paramRule;

	public ParamSettingsExceptionRule(String paramName, String paramRule) {
		this.paramName = paramName;
		this.paramRule = paramRule;
	}

	public String getParamName() {
		return paramName;
	}

	public String getParamRule() {
		return paramRule;
	}
}
