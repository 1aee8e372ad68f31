package com.sydalia.storage.agent.tasks.objects;

import java.io.Serializable;

/**
 *Represents one port of EMC VMAX storage.
 */
public class StoragePort implements Serializable {

	
	/**
	 * The EMC storage ID.
	 */
	private String arrayId;
	
	
	/**
	 * The device name e.g.: 099<br/>
	 */
	private String devName; 

	
	
	/**
	 * The director id.
	 */
	private String directorId; 

	
	/**
	 * The director number.
	 */
	private long directorNum;
	
	
	
	/**
	 * The physical name of the port.
	 */
	private String physicalName;
	
	
	/**
	 * The number of the port.
	 */
	private long portNum;
	
	
	/**
	 * The SCSI logical unit number of the port.
	 */
	private long scsiLuNum;
	
	
	/**
	 * SCSI id of the port.
	 */
	private long scsiTargetId;
	
	/**
	 * SCSI width of the port.
	 */
	private long scsiWidth;

	
	
	/**
	 * @return the arrayId
	 */
	public String getArrayId() {
		return arrayId;
	}

	
	/**
	 * @return the devName
	 */
	public String getDevName() {
		return devName;
	}

	
	/**
	 * @return the directorId
	 */
	public String getDirectorId() {
		return directorId;
	}

	
	/**
	 * @return the physicalName
	 */
	public String getPhysicalName() {
		return physicalName;
	}

	
	/**
	 * @return the directorNum
	 */
	public long getDirectorNum() {
		return directorNum;
	}

	
	/**
	 * @return the portNum
	 */
	public long getPortNum() {
		return portNum;
	}

	
	/**
	 * @return the scsiTargetId
	 */
	public long getScsiTargetId() {
		return scsiTargetId;
	}

	
	/**
	 * @return the scsiLuNum
	 */
	public long getScsiLuNum() {
		return scsiLuNum;
	}

	
	/**
	 * @return the scsiWidth
	 */
	public long getScsiWidth() {
		return scsiWidth;
	}

	
	/**
	 * @param arrayId the arrayId to set
	 */
	public void setArrayId(String arrayId) {
		this.arrayId = arrayId;
	}

	
	/**
	 * @param devName the devName to set
	 */
	public void setDevName(String devName) {
		this.devName = devName;
	}

	
	/**
	 * @param directorId the directorId to set
	 */
	public void setDirectorId(String directorId) {
		this.directorId = directorId;
	}

	
	/**
	 * @param physicalName the physicalName to set
	 */
	public void setPhysicalName(String physicalName) {
		this.physicalName = physicalName;
	}

	
	/**
	 * @param directorNum the directorNum to set
	 */
	public void setDirectorNum(long directorNum) {
		this.directorNum = directorNum;
	}

	
	/**
	 * @param portNum the portNum to set
	 */
	public void setPortNum(long portNum) {
		this.portNum = portNum;
	}

	
	/**
	 * @param scsiTargetId the scsiTargetId to set
	 */
	public void setScsiTargetId(long scsiTargetId) {
		this.scsiTargetId = scsiTargetId;
	}

	
	/**
	 * @param scsiLuNum the scsiLuNum to set
	 */
	public void setScsiLuNum(long scsiLuNum) {
		this.scsiLuNum = scsiLuNum;
	}

	
	/**
	 * @param scsiWidth the scsiWidth to set
	 */
	public void setScsiWidth(long scsiWidth) {
		this.scsiWidth = scsiWidth;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("StoragePort\n{\n");
		builder.append("arrayId=").append(arrayId).append(",\n");
		builder.append("devName=").append(devName).append(",\n");
		builder.append("directorId=").append(directorId).append(",\n");
		builder.append("directorNum=").append(directorNum).append(",\n");
		builder.append("physicalName=").append(physicalName).append(",\n");
		builder.append("portNum=").append(portNum).append(",\n");
		builder.append("scsiLuNum=").append(scsiLuNum).append(",\n");
		builder.append("scsiTargetId=").append(scsiTargetId).append(",\n");
		builder.append("scsiWidth=").append(scsiWidth);
		builder.append("\n}\n");

		return builder.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		}

		StoragePort sp = (StoragePort) obj;
		// Identity is arrayId, devName, directorId and directorNum only; port number, physical
		// name and SCSI fields are ignored, so two ports differing only in those are equal. All
		// three string fields must be non-null on this object, or equals throws.
		return this.arrayId.equals(sp.arrayId)
				&& this.devName.equals(sp.devName)
				&& this.directorId.equals(sp.directorId)
				&& this.directorNum == sp.directorNum;
	}

	@Override
	public int hashCode() {
		// The hash leaves out directorNum, which equals does compare. That is consistent, since
		// equal objects still hash alike, but ports differing only in director number collide.
		// With '*' as separator, "A*B"+"C" and "A"+"B*C" also collide. Null fields become the text
		// "null" here rather than throwing.
		String portIdent = arrayId + '*' + devName + '*' + directorId;
		return portIdent.hashCode();
	}	
	
}
