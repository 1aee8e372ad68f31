package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for WIDERSKY_DEVICE_POOL_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="WIDERSKY_DEVICE_POOL_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="unitId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="deviceName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="poolName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="techType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="usedMb" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WIDERSKY_DEVICE_POOL_T", namespace = "WIDERSKY_DEVICE_POOL_T", propOrder = {
    "unitId",
    "deviceName",
    "poolName",
    "techType",
    "usedMb"
})
public class WIDERSKY_DEVICE_POOL_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String unitId;
	protected String deviceName;
	protected String poolName;
	protected String techType;
	protected long usedMb;

	/**
	 * Gets the value of the unitId property.
	 * 
	 */
	public String getUnitId() {
	    return unitId;
	}

	/**
	 * Sets the value of the unitId property.
	 * 
	 */
	public void setUnitId(String value) {
	    this.unitId = value;
	}

	/**
	 * Gets the value of the deviceName property.
	 * 
	 */
	public String getDeviceName() {
	    return deviceName;
	}

	/**
	 * Sets the value of the deviceName property.
	 * 
	 */
	public void setDeviceName(String value) {
	    this.deviceName = value;
	}

	/**
	 * Gets the value of the poolName property.
	 * 
	 */
	public String getPoolName() {
	    return poolName;
	}

	/**
	 * Sets the value of the poolName property.
	 * 
	 */
	public void setPoolName(String value) {
	    this.poolName = value;
	}

	/**
	 * Gets the value of the techType property.
	 * 
	 */
	public String getTechType() {
	    return techType;
	}

	/**
	 * Sets the value of the techType property.
	 * 
	 */
	public void setTechType(String value) {
	    this.techType = value;
	}

	/**
	 * Gets the value of the usedMb property.
	 * 
	 */
	public long getUsedMb() {
	    return usedMb;
	}

	/**
	 * Sets the value of the usedMb property.
	 * 
	 */
	public void setUsedMb(long value) {
	    this.usedMb = value;
	}

	public String toString() {
	    return "WIDERSKY_DEVICE_POOL_T[" + "unitId=" + unitId + ", deviceName=" + deviceName + ", poolName=" + poolName + ", techType=" + techType + ", usedMb=" + usedMb + "]";
	}

}
