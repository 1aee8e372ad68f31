package com.sydalia.db.shared.storage;

import java.util.ArrayList;

/**
 * A server in the Storage context: its name, whether it is up and the units it sees.
 */
public class ServerHost {

	private String serverName;
	private boolean isLive; 
	private ArrayList<String> visibleUnits;
	
	/**
	 * Starts live with no visible units, so getVisibleUnits returns null until setVisibleUnits is
	 * called.
	 */
	public ServerHost(String serverName)
	{
		this.serverName = serverName;
		this.isLive = true;
	}
	
	public ServerHost(String serverName, boolean isLive)
	{
		this.serverName = serverName;
		this.isLive = isLive;
	}
	
	
	/**
	 * Live means it's up and running.
	 */
	public boolean isLive()
	{
		return this.isLive;
	}
	
	public void setLive(boolean isLive)
	{
		this.isLive = isLive;
	}
	
	/**
	 * Returns the stored list itself, so changes by the caller show up in this host.
	 */
	public ArrayList<String> getVisibleUnits() {
		return visibleUnits;
	}

	public void setVisibleUnits(ArrayList<String> visibleUnits) {
		this.visibleUnits = visibleUnits;
	}

	@Override
	public String toString() {
		return "ServerHost [serverName=" + serverName + ", isLive=" + isLive
				+ ", visibleUnits=" + visibleUnits + "]";
	}
	
	
	
}
