package com.sydalia.infra.cli.drivers.settingsadmin;

import com.sydalia.infra.dialogs.utils.DialogsUtils;

/**
 * One rule of a settings dialog definition read from an import file.
 */
public abstract class DialogEntityRule {

	/**
	 * The rule type stored with the rule: 1 for a plain value, 2 for a pattern with wildcards.
	 */
	protected int isRegExp(String rule) {
		return DialogsUtils.isRegExp(rule);
	}
}
