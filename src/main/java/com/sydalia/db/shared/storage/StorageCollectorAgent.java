/*
 * Models one storage collector agent as a server name plus installation id, built directly or from
 * a query row keyed by column names, and reports whether that agent runs. isUpAndRunning turns the
 * id into an Integer, asks an Agent for its status and compares it with START; a
 * PssInternalException counts as not running.
 */
package com.sydalia.db.shared.storage;

import com.sydalia.shared.util.agents.Agent;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.util.HashMap;

class StorageCollectorAgent
{
	
	
	/**
	 * Column keys read from a result row by the row constructor.
	 */
	private static final String INLL_ID = "INLL_ID";
	private static final String INSM_NAME = "INSM_NAME";
	public static final String UP_STATUS = "START";
	private String serverName;
	private String installationId;
	/**
	 * Constructor
	 * @param serverName
	 * @param installationId
	 */
	public StorageCollectorAgent(String serverName, String installationId) {
		super();
		this.serverName = serverName;
		this.installationId = installationId;
	}

	public boolean isUpAndRunning()
	{
		try {
			// A non-numeric installation id makes Integer.valueOf throw NumberFormatException,
			// which this catch does not handle.
			Agent agent = new Agent(Integer.valueOf(installationId));
			String status = agent.getStatus(null);
			if (UnitTakeCharge.getLogger().isLoggerLevelEnabled(Level.FINE))
				UnitTakeCharge.getLogger().fine("Agent's " + installationId + " status on "+serverName+" server is "+status);
			// Exact, case-sensitive match: "START" gives true, "start" or "STOP" give false.
			return status.equals(UP_STATUS);
			
		} catch (PssInternalException e) {
			if (UnitTakeCharge.getLogger().isLoggerLevelEnabled(Level.FINE))
				UnitTakeCharge.getLogger().fine("Failed to get agent's" + installationId + " status on "+ serverName +". Will be condidered as STOP");
			return false;
		}
	}

	/**
	 * Used to build a storage agent from a result set row
	 * 
	 * @param rowValues
	 */
	public StorageCollectorAgent(HashMap<String, String> rowValues) {
		// A key missing from the row leaves that field null.
		setServerName(rowValues.get(INSM_NAME));
		setInstallationId(rowValues.get(INLL_ID));
	}

	@Override
	public String toString() {
		return serverName+":"+installationId;
	}

	/**
	 * @return the serverName
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * @param serverName the serverName to set
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * @return the installationId
	 */
	public String getInstallationId() {
		return installationId;
	}

	/**
	 * @param installationId the installationId to set
	 */
	public void setInstallationId(String installationId) {
		this.installationId = installationId;
	}
	
	
}
