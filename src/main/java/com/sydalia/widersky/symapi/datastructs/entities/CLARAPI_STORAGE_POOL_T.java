package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CLARAPI_STORAGE_POOL_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CLARAPI_STORAGE_POOL_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="diskType" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numDevices" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="userCapacity" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="consumedCapacity" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="raidType" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CLARAPI_STORAGE_POOL_T", namespace = "CLARAPI_STORAGE_POOL_T", propOrder = {
    "name",
    "diskType",
    "numDevices",
    "userCapacity",
    "consumedCapacity",
    "raidType"
})
public class CLARAPI_STORAGE_POOL_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String name;
	protected long diskType;
	protected long numDevices;
	protected long userCapacity;
	protected long consumedCapacity;
	protected long raidType;

	/**
	 * Gets the value of the name property.
	 * 
	 */
	public String getName() {
	    return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 */
	public void setName(String value) {
	    this.name = value;
	}

	/**
	 * Gets the value of the diskType property.
	 * 
	 */
	public long getDiskType() {
	    return diskType;
	}

	/**
	 * Sets the value of the diskType property.
	 * 
	 */
	public void setDiskType(long value) {
	    this.diskType = value;
	}

	/**
	 * Gets the value of the numDevices property.
	 * 
	 */
	public long getNumDevices() {
	    return numDevices;
	}

	/**
	 * Sets the value of the numDevices property.
	 * 
	 */
	public void setNumDevices(long value) {
	    this.numDevices = value;
	}

	/**
	 * Gets the value of the userCapacity property.
	 * 
	 */
	public long getUserCapacity() {
	    return userCapacity;
	}

	/**
	 * Sets the value of the userCapacity property.
	 * 
	 */
	public void setUserCapacity(long value) {
	    this.userCapacity = value;
	}

	/**
	 * Gets the value of the consumedCapacity property.
	 * 
	 */
	public long getConsumedCapacity() {
	    return consumedCapacity;
	}

	/**
	 * Sets the value of the consumedCapacity property.
	 * 
	 */
	public void setConsumedCapacity(long value) {
	    this.consumedCapacity = value;
	}

	/**
	 * Gets the value of the raidType property.
	 * 
	 */
	public long getRaidType() {
	    return raidType;
	}

	/**
	 * Sets the value of the raidType property.
	 * 
	 */
	public void setRaidType(long value) {
	    this.raidType = value;
	}

	public String toString() {
	    return "CLARAPI_STORAGE_POOL_T[" + "name=" + name + ", diskType=" + diskType + ", numDevices=" + numDevices + ", userCapacity=" + userCapacity + ", consumedCapacity=" + consumedCapacity + ", raidType=" + raidType + "]";
	}

}
