package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMAPI_DIRECTOR_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMAPI_DIRECTOR_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="directorIdent" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="directorNum" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="directorType" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="directorStatus" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numDaVolumes" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="slotNum" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numPorts" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="scsiCapability" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="remoteSymid" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="remoteDirectorIdent" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="raGroupNum" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="remoteRaGroupNum" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="remoteRaDirectorNum" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMAPI_DIRECTOR_T", namespace = "SYMAPI_DIRECTOR_T", propOrder = {
    "directorIdent",
    "directorNum",
    "directorType",
    "directorStatus",
    "numDaVolumes",
    "slotNum",
    "numPorts",
    "scsiCapability",
    "remoteSymid",
    "remoteDirectorIdent",
    "raGroupNum",
    "remoteRaGroupNum",
    "remoteRaDirectorNum"
})
public class SYMAPI_DIRECTOR_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String directorIdent;
	protected long directorNum;
	protected long directorType;
	protected long directorStatus;
	protected long numDaVolumes;
	protected long slotNum;
	protected long numPorts;
	protected long scsiCapability;
	protected String remoteSymid;
	protected String remoteDirectorIdent;
	protected long raGroupNum;
	protected long remoteRaGroupNum;
	protected long remoteRaDirectorNum;

	/**
	 * Gets the value of the directorIdent property.
	 * 
	 */
	public String getDirectorIdent() {
	    return directorIdent;
	}

	/**
	 * Sets the value of the directorIdent property.
	 * 
	 */
	public void setDirectorIdent(String value) {
	    this.directorIdent = value;
	}

	/**
	 * Gets the value of the directorNum property.
	 * 
	 */
	public long getDirectorNum() {
	    return directorNum;
	}

	/**
	 * Sets the value of the directorNum property.
	 * 
	 */
	public void setDirectorNum(long value) {
	    this.directorNum = value;
	}

	/**
	 * Gets the value of the directorType property.
	 * 
	 */
	public long getDirectorType() {
	    return directorType;
	}

	/**
	 * Sets the value of the directorType property.
	 * 
	 */
	public void setDirectorType(long value) {
	    this.directorType = value;
	}

	/**
	 * Gets the value of the directorStatus property.
	 * 
	 */
	public long getDirectorStatus() {
	    return directorStatus;
	}

	/**
	 * Sets the value of the directorStatus property.
	 * 
	 */
	public void setDirectorStatus(long value) {
	    this.directorStatus = value;
	}

	/**
	 * Gets the value of the numDaVolumes property.
	 * 
	 */
	public long getNumDaVolumes() {
	    return numDaVolumes;
	}

	/**
	 * Sets the value of the numDaVolumes property.
	 * 
	 */
	public void setNumDaVolumes(long value) {
	    this.numDaVolumes = value;
	}

	/**
	 * Gets the value of the slotNum property.
	 * 
	 */
	public long getSlotNum() {
	    return slotNum;
	}

	/**
	 * Sets the value of the slotNum property.
	 * 
	 */
	public void setSlotNum(long value) {
	    this.slotNum = value;
	}

	/**
	 * Gets the value of the numPorts property.
	 * 
	 */
	public long getNumPorts() {
	    return numPorts;
	}

	/**
	 * Sets the value of the numPorts property.
	 * 
	 */
	public void setNumPorts(long value) {
	    this.numPorts = value;
	}

	/**
	 * Gets the value of the scsiCapability property.
	 * 
	 */
	public long getScsiCapability() {
	    return scsiCapability;
	}

	/**
	 * Sets the value of the scsiCapability property.
	 * 
	 */
	public void setScsiCapability(long value) {
	    this.scsiCapability = value;
	}

	/**
	 * Gets the value of the remoteSymid property.
	 * 
	 */
	public String getRemoteSymid() {
	    return remoteSymid;
	}

	/**
	 * Sets the value of the remoteSymid property.
	 * 
	 */
	public void setRemoteSymid(String value) {
	    this.remoteSymid = value;
	}

	/**
	 * Gets the value of the remoteDirectorIdent property.
	 * 
	 */
	public String getRemoteDirectorIdent() {
	    return remoteDirectorIdent;
	}

	/**
	 * Sets the value of the remoteDirectorIdent property.
	 * 
	 */
	public void setRemoteDirectorIdent(String value) {
	    this.remoteDirectorIdent = value;
	}

	/**
	 * Gets the value of the raGroupNum property.
	 * 
	 */
	public long getRaGroupNum() {
	    return raGroupNum;
	}

	/**
	 * Sets the value of the raGroupNum property.
	 * 
	 */
	public void setRaGroupNum(long value) {
	    this.raGroupNum = value;
	}

	/**
	 * Gets the value of the remoteRaGroupNum property.
	 * 
	 */
	public long getRemoteRaGroupNum() {
	    return remoteRaGroupNum;
	}

	/**
	 * Sets the value of the remoteRaGroupNum property.
	 * 
	 */
	public void setRemoteRaGroupNum(long value) {
	    this.remoteRaGroupNum = value;
	}

	/**
	 * Gets the value of the remoteRaDirectorNum property.
	 * 
	 */
	public long getRemoteRaDirectorNum() {
	    return remoteRaDirectorNum;
	}

	/**
	 * Sets the value of the remoteRaDirectorNum property.
	 * 
	 */
	public void setRemoteRaDirectorNum(long value) {
	    this.remoteRaDirectorNum = value;
	}

	public String toString() {
	    return "SYMAPI_DIRECTOR_T[" + "directorIdent=" + directorIdent + ", directorNum=" + directorNum + ", directorType=" + directorType + ", directorStatus=" + directorStatus + ", numDaVolumes=" + numDaVolumes + ", slotNum=" + slotNum + ", numPorts=" + numPorts + ", scsiCapability=" + scsiCapability + ", remoteSymid=" + remoteSymid + ", remoteDirectorIdent=" + remoteDirectorIdent + ", raGroupNum=" + raGroupNum + ", remoteRaGroupNum=" + remoteRaGroupNum + ", remoteRaDirectorNum=" + remoteRaDirectorNum + "]";
	}

}
