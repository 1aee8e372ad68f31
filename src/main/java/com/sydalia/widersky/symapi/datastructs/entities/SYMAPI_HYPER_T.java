package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMAPI_HYPER_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMAPI_HYPER_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="directorIdent" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="hyperType" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="hyperNumber" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="diskScsiId" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="diskVendorId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="diskProductId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="diskSerialId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="diskCapacity" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="raidGroup" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="daInterface" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMAPI_HYPER_T", namespace = "SYMAPI_HYPER_T", propOrder = {
    "directorIdent",
    "hyperType",
    "hyperNumber",
    "diskScsiId",
    "diskVendorId",
    "diskProductId",
    "diskSerialId",
    "diskCapacity",
    "raidGroup",
    "daInterface"
})
public class SYMAPI_HYPER_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String directorIdent;
	protected long hyperType;
	protected long hyperNumber;
	protected long diskScsiId;
	protected String diskVendorId;
	protected String diskProductId;
	protected String diskSerialId;
	protected long diskCapacity;
	protected long raidGroup;
	protected long daInterface;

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
	 * Gets the value of the hyperType property.
	 * 
	 */
	public long getHyperType() {
	    return hyperType;
	}

	/**
	 * Sets the value of the hyperType property.
	 * 
	 */
	public void setHyperType(long value) {
	    this.hyperType = value;
	}

	/**
	 * Gets the value of the hyperNumber property.
	 * 
	 */
	public long getHyperNumber() {
	    return hyperNumber;
	}

	/**
	 * Sets the value of the hyperNumber property.
	 * 
	 */
	public void setHyperNumber(long value) {
	    this.hyperNumber = value;
	}

	/**
	 * Gets the value of the diskScsiId property.
	 * 
	 */
	public long getDiskScsiId() {
	    return diskScsiId;
	}

	/**
	 * Sets the value of the diskScsiId property.
	 * 
	 */
	public void setDiskScsiId(long value) {
	    this.diskScsiId = value;
	}

	/**
	 * Gets the value of the diskVendorId property.
	 * 
	 */
	public String getDiskVendorId() {
	    return diskVendorId;
	}

	/**
	 * Sets the value of the diskVendorId property.
	 * 
	 */
	public void setDiskVendorId(String value) {
	    this.diskVendorId = value;
	}

	/**
	 * Gets the value of the diskProductId property.
	 * 
	 */
	public String getDiskProductId() {
	    return diskProductId;
	}

	/**
	 * Sets the value of the diskProductId property.
	 * 
	 */
	public void setDiskProductId(String value) {
	    this.diskProductId = value;
	}

	/**
	 * Gets the value of the diskSerialId property.
	 * 
	 */
	public String getDiskSerialId() {
	    return diskSerialId;
	}

	/**
	 * Sets the value of the diskSerialId property.
	 * 
	 */
	public void setDiskSerialId(String value) {
	    this.diskSerialId = value;
	}

	/**
	 * Gets the value of the diskCapacity property.
	 * 
	 */
	public long getDiskCapacity() {
	    return diskCapacity;
	}

	/**
	 * Sets the value of the diskCapacity property.
	 * 
	 */
	public void setDiskCapacity(long value) {
	    this.diskCapacity = value;
	}

	/**
	 * Gets the value of the raidGroup property.
	 * 
	 */
	public long getRaidGroup() {
	    return raidGroup;
	}

	/**
	 * Sets the value of the raidGroup property.
	 * 
	 */
	public void setRaidGroup(long value) {
	    this.raidGroup = value;
	}

	/**
	 * Gets the value of the daInterface property.
	 * 
	 */
	public long getDaInterface() {
	    return daInterface;
	}

	/**
	 * Sets the value of the daInterface property.
	 * 
	 */
	public void setDaInterface(long value) {
	    this.daInterface = value;
	}

	public String toString() {
	    return "SYMAPI_HYPER_T[" + "directorIdent=" + directorIdent + ", hyperType=" + hyperType + ", hyperNumber=" + hyperNumber + ", diskScsiId=" + diskScsiId + ", diskVendorId=" + diskVendorId + ", diskProductId=" + diskProductId + ", diskSerialId=" + diskSerialId + ", diskCapacity=" + diskCapacity + ", raidGroup=" + raidGroup + ", daInterface=" + daInterface + "]";
	}

}
