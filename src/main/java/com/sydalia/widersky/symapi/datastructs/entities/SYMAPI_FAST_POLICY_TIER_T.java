package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMAPI_FAST_POLICY_TIER_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMAPI_FAST_POLICY_TIER_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="tierName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="techType" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="tgtRaidType" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="capacity" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMAPI_FAST_POLICY_TIER_T", namespace = "SYMAPI_FAST_POLICY_TIER_T", propOrder = {
    "tierName",
    "techType",
    "tgtRaidType",
    "capacity"
})
public class SYMAPI_FAST_POLICY_TIER_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String tierName;
	protected long techType;
	protected long tgtRaidType;
	protected long capacity;

	/**
	 * Gets the value of the tierName property.
	 * 
	 */
	public String getTierName() {
	    return tierName;
	}

	/**
	 * Sets the value of the tierName property.
	 * 
	 */
	public void setTierName(String value) {
	    this.tierName = value;
	}

	/**
	 * Gets the value of the techType property.
	 * 
	 */
	public long getTechType() {
	    return techType;
	}

	/**
	 * Sets the value of the techType property.
	 * 
	 */
	public void setTechType(long value) {
	    this.techType = value;
	}

	/**
	 * Gets the value of the tgtRaidType property.
	 * 
	 */
	public long getTgtRaidType() {
	    return tgtRaidType;
	}

	/**
	 * Sets the value of the tgtRaidType property.
	 * 
	 */
	public void setTgtRaidType(long value) {
	    this.tgtRaidType = value;
	}

	/**
	 * Gets the value of the capacity property.
	 * 
	 */
	public long getCapacity() {
	    return capacity;
	}

	/**
	 * Sets the value of the capacity property.
	 * 
	 */
	public void setCapacity(long value) {
	    this.capacity = value;
	}

	public String toString() {
	    return "SYMAPI_FAST_POLICY_TIER_T[" + "tierName=" + tierName + ", techType=" + techType + ", tgtRaidType=" + tgtRaidType + ", capacity=" + capacity + "]";
	}

}
