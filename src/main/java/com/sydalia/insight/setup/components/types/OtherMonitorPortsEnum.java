/*
 * Two monitor port-mode values, "static" and "dynamic", defined as I3Enum constants.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.shared.util.enums.base.I3Enum;

public class OtherMonitorPortsEnum extends I3Enum {

	/**
	 * The constructor is protected, so outside code cannot create values freely. Each value passes
	 * this class to I3Enum together with its string.
	 */
	protected OtherMonitorPortsEnum(String value) {

		super(OtherMonitorPortsEnum.class, value);
	}

	// ports:
	// Static
	public static final OtherMonitorPortsEnum MONITOR_PORTS_STATIC = new OtherMonitorPortsEnum("static");
	// Dynamic
	public static final OtherMonitorPortsEnum MONITOR_PORTS_DYNAMIC = new OtherMonitorPortsEnum("dynamic");

}
