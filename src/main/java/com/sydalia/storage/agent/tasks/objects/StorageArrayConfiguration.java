/*
 * Holds one storage array's configuration: its vendor type, unit configuration, three director
 * tables (front-end, back-end and ra_dir), policy and pool tables, and device, hyper and port
 * counts. Directors are stored only in the three separate tables. getDir_tbl builds a new merged
 * list on each call, and getNum_dirs counts from that merged list. The table getters and setters
 * hand over the live list references, so changes made through them change this object. getArrayId
 * reads the id from the unit configuration.
 */
package com.sydalia.storage.agent.tasks.objects;

import com.sydalia.storage.agent.adaptors.OSAdaptor;

import java.util.ArrayList;
import java.util.List;

public class StorageArrayConfiguration {
	
	private OSAdaptor.StorageVendorsType unitType;
	/**
	 * Starts as an empty configuration, so getArrayId can be called before setCfgUnit. Passing
	 * null to setCfgUnit makes getArrayId throw NullPointerException.
	 */
	private StorageUnitConfiguration CfgUnit = new StorageUnitConfiguration();
	private boolean sampledByServer;

	private int num_dirs;
	private List<StorageDirector> dir_tbl_front_end = new ArrayList<StorageDirector>();
	private List<StorageDirector> dir_tbl_back_end = new ArrayList<StorageDirector>();
	private List<StorageDirector> dir_tbl_ra_dir = new ArrayList<StorageDirector>();

	private ArrayList<StoragePolicy> policy_tbl = new ArrayList<StoragePolicy>();
	
	private ArrayList<StoragePool> pool_tbl = new ArrayList<StoragePool>();
	
	private long numOfDevices;
	private long numOfHypers;
	private long numOfPorts;
	
	public OSAdaptor.StorageVendorsType getUnitType() {
		return unitType;
	}
	public void setUnitType(OSAdaptor.StorageVendorsType unitType) {
		this.unitType = unitType;
	}
	
	
	public StorageUnitConfiguration getCfgUnit() {
		return CfgUnit;
	}
	public void setCfgUnit(StorageUnitConfiguration cfgUnit) {
		CfgUnit = cfgUnit;
	}
	
	
	public boolean isSampledByServer() {
		return sampledByServer;
	}
	public void setSampledByServer(boolean sampledByServer) {
		this.sampledByServer = sampledByServer;
	}
	/**
	 * @return the num_dirs
	 */
	public int getNum_dirs() {
		// The count is the sum of the three tables: 4 front-end, 2 back-end and 1 ra_dir director
		// give 7. A temporary merged list is built on every call.
		return getDir_tbl().size();
	}
	public List<StorageDirector> getDir_tbl() {
		// The merged list is in front-end, back-end, ra_dir order. Adding to or removing from it
		// leaves the stored tables unchanged, although it holds the same director objects.
		List<StorageDirector> list = new ArrayList<StorageDirector>();
		list.addAll(getDir_tbl_front_end());
		list.addAll(getDir_tbl_back_end());
		list.addAll(getDir_tbl_ra_dir());
		return list;
	}
	/**
	 * Stores the caller's list itself, so later changes to that list show up here. A null table
	 * makes getDir_tbl and getNum_dirs throw NullPointerException at addAll.
	 */
	public void setDir_tbl_front_end(List<StorageDirector> dir_tbl_front_end) {
		this.dir_tbl_front_end = dir_tbl_front_end;
	}
	public List<StorageDirector> getDir_tbl_front_end() {
		return dir_tbl_front_end;
	}
	public void setDir_tbl_back_end(List<StorageDirector> dir_tbl_back_end) {
		this.dir_tbl_back_end = dir_tbl_back_end;
	}
	public List<StorageDirector> getDir_tbl_back_end() {
		return dir_tbl_back_end;
	}
	public void setDir_tbl_ra_dir(List<StorageDirector> dir_tbl_ra_dir) {
		this.dir_tbl_ra_dir = dir_tbl_ra_dir;
	}
	public List<StorageDirector> getDir_tbl_ra_dir() {
		return dir_tbl_ra_dir;
	}
	
	public String getArrayId(){
	    // Delegates to the unit configuration held at the time of the call, so replacing CfgUnit
	    // changes the returned id.
	    return CfgUnit.getArrayid();
	}
	
	
	public ArrayList<StoragePolicy> getPolicy_tbl() {
		return policy_tbl;
	}
	public void setPolicy_tbl(ArrayList<StoragePolicy> policy_tbl) {
		this.policy_tbl = policy_tbl;
	}
	
	public ArrayList<StoragePool> getPool_tbl() {
		return pool_tbl;
	}
	public void setPool_tbl(ArrayList<StoragePool> pool_tbl) {
		this.pool_tbl = pool_tbl;
	}
	
	
	public long getNumOfDevices() {
		return numOfDevices;
	}
	public void setNumOfDevices(long numOfDevices) {
		this.numOfDevices = numOfDevices;
	}
	public long getNumOfHypers() {
		return numOfHypers;
	}
	public void setNumOfHypers(long numOfHypers) {
		this.numOfHypers = numOfHypers;
	}
	
	public long getNumOfPorts() {
		return numOfPorts;
	}
	public void setNumOfPorts(long numOfPorts) {
		this.numOfPorts = numOfPorts;
	}

	/**
	 * Writes one field per line inside braces. Nested objects print through their own toString, so
	 * the director tables expand into full StorageDirector blocks.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("StorageArrayConfiguration\n{\n");
		builder.append("CfgUnit=");
		builder.append(CfgUnit);
		builder.append(",\n");
		builder.append("dir_tbl_back_end=");
		builder.append(dir_tbl_back_end);
		builder.append(",\n");
		builder.append("dir_tbl_front_end=");
		builder.append(dir_tbl_front_end);
		builder.append(",\n");
		builder.append("dir_tbl_ra_dir=");
		builder.append(dir_tbl_ra_dir);
		builder.append(",\n");
		builder.append("numOfDevices=");
		builder.append(numOfDevices);
		builder.append(",\n");
		builder.append("numOfHypers=");
		builder.append(numOfHypers);
		builder.append(",\n");
		builder.append("numOfPorts=");
		builder.append(numOfPorts);
		builder.append(",\n");
		builder.append("num_dirs=");
		builder.append(num_dirs);
		builder.append(",\n");
		builder.append("policy_tbl=");
		builder.append(policy_tbl);
		builder.append(",\n");
		builder.append("pool_tbl=");
		builder.append(pool_tbl);
		builder.append(",\n");
		builder.append("sampledByServer=");
		builder.append(sampledByServer);
		builder.append(",\n");
		builder.append("unitType=");
		builder.append(unitType);
		builder.append("\n}\n");
		return builder.toString();
	}
}
