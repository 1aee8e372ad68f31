/*
 * Two monitor connection-method values, "local" and "remote", defined as I3Enum constants.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.shared.util.enums.base.I3Enum;

public class OtherMonitorMethodEnum extends I3Enum {

	/**
	 * The constructor is protected, so outside code cannot create values freely. Each value passes
	 * this class to I3Enum together with its string.
	 */
	protected OtherMonitorMethodEnum(String value) {

		super(OtherMonitorMethodEnum.class, value);
	}

	// connectionMethod:
	// Local
	public static final OtherMonitorMethodEnum MONITOR_METHOD_LOCAL = new OtherMonitorMethodEnum("local");
	// Remote
	public static final OtherMonitorMethodEnum MONITOR_METHOD_REMOTE = new OtherMonitorMethodEnum("remote");

}
