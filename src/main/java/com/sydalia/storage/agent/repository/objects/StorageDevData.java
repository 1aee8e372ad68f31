/*
 * Mutable bean describing one storage device: its array id, array-side device name, type code,
 * other device names and the number StorageEntitiesContainer gives it. getHashCode supplies the
 * key the container uses to spot the same device added twice.
 */
package com.sydalia.storage.agent.repository.objects;

import java.io.Serializable;

public class StorageDevData implements Serializable
{
	   
	private static final long serialVersionUID = 1L;
	private String arrayId;
	/**
	 * 1-based position in StorageEntitiesContainer's device list, set by addDevData.
	 */
	private long	devNr;
	private String   array_devname;
	private long storage_type_code;
	private String   p_pdevname;
	private String   ldevname;
	private String   dgname;
	
	public String getArrayid() {
		return arrayId;
	}
	
	public void setArrayId(String arrayId) {
		this.arrayId = arrayId;
	}
	
	public String getArray_devname() {
		return array_devname;
	}
	
	/**
	 * Sets array_devname, the field that getArray_devname returns and getHashCode reads.
	 */
	public void setStorage_devname(String array_devname) {
		this.array_devname = array_devname;
	}
	
	public long getStorage_type_code() {
		return storage_type_code;
	}
	
	/**
	 * The value passed here is stored as the storage type code.
	 */
	public void setStorage_type_code(long map_dev_flags) {
		this.storage_type_code = map_dev_flags;
	}

	/**
	 * Sums the hashes of array id and device name; both must be non-null. Any two devices whose
	 * sums match are treated as one entry by the container.
	 */
	public Integer getHashCode(){
		return arrayId.hashCode() + array_devname.hashCode();
	}
	
	public long getDevNr() {
		return devNr;
	}

	public void setDevNr(long devNr) {
		this.devNr = devNr;
	}

	public String getP_pdevname() {
		return p_pdevname;
	}

	public void setP_pdevname(String p_pdevname) {
		this.p_pdevname = p_pdevname;
	}

	public String getLdevname() {
		return ldevname;
	}

	public void setLdevname(String ldevname) {
		this.ldevname = ldevname;
	}

	public String getDgname() {
		return dgname;
	}

	public void setDgname(String dgname) {
		this.dgname = dgname;
	}

	@Override
	public String toString() {
		return "StorageDevData [arrayId=" + arrayId + ", devNr=" + devNr + ", array_devname=" + array_devname
				+ ", storage_type_code=" + storage_type_code + ", p_pdevname=" + p_pdevname + ", ldevname=" + ldevname
				+ ", dgname=" + dgname + "]";
	}
}
