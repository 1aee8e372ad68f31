/*
 * Defines the fixed set of agent status codes, each with a sort order from 1 to 6, and maps status
 * strings onto them.
 */
package com.sydalia.shared.util.agents;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public class AgentStatus extends Code {
	/**
	 * Ranks statuses for ordering, from START (1) to UNKNOWN (6).
	 */
	private int m_sortOrder;
	
	public static final AgentStatus START    = new AgentStatus("START",    1);
	public static final AgentStatus STARTING = new AgentStatus("STARTING", 2);
	public static final AgentStatus STOP     = new AgentStatus("STOP",     3);
	public static final AgentStatus FAULT    = new AgentStatus("FAULT",    4);
	public static final AgentStatus BROKEN   = new AgentStatus("BROKEN",   5);
	public static final AgentStatus UNKNOWN  = new AgentStatus("UNKNOWN",  6);
	
	public AgentStatus(String name, int sortOrder) {
		super(name);
		m_sortOrder = sortOrder;
	}

	public int getOrder() {
		return m_sortOrder;
	}
	
	/**
	 * The match ignores case because the input is upper-cased first, so "starting" yields
	 * STARTING; any string other than the five named codes, including "UNKNOWN" itself, falls
	 * through to UNKNOWN.
	 */
	public static AgentStatus produce(String status) throws PssInternalException {
		status = EnhancedString.upper(status);
		if (START.getCode().equals(status)) {
			return START;
		}
		if (STARTING.getCode().equals(status)) {
			return STARTING;
		}
		if (STOP.getCode().equals(status)) {
			return STOP;
		}
		if (FAULT.getCode().equals(status)) {
			return FAULT;
		}
		if (BROKEN.getCode().equals(status)) {
			return BROKEN;
		}
		return UNKNOWN;
	}
}
