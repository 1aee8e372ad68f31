/*
 * Pairs an instance's identity with a map of its files keyed by FileId. getFiles returns the map
 * field itself, so entries are added and removed through it.
 */
package com.sydalia.storage.agent.repository.objects;

import com.sydalia.storage.agent.adaptors.DBRsponse.InstanceRow;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Instance extends BasicObject implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private InstanceId instanceId;
	
	private Map<FileId, File> files;
	
	public Instance(InstanceRow row){
		// The InstanceId is built from the same row, normalizing the name.
		instanceId = new InstanceId(row);
		files = new HashMap<FileId, File>();
	}
	
	public Instance(InstanceId instanceId){
		this.instanceId = instanceId;
		files = new HashMap<FileId, File>();
	}
	
	public InstanceId getInstanceId() {
		return instanceId;
	}
	
	public Map<FileId, File> getFiles(){
		return files;
	}
	
	/**
	 * Returns null for an unknown id; lookup depends on FileId's equals and hashCode.
	 */
	public File getFile(FileId fileId){
		return files.get(fileId);
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		
		sb.append("Instance[");
		sb.append(" InstanceId = " ).append(instanceId);
		sb.append("]");
		
		return sb.toString();
	}

}
