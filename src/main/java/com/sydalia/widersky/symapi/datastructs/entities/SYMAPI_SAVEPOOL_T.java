package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMAPI_SAVEPOOL_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMAPI_SAVEPOOL_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="savepoolName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="poolTechType" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="poolConfiguration" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numSavedevs" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="totalEnabledTracks" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="totalUsedTracks" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="maxSubsPercent" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMAPI_SAVEPOOL_T", namespace = "SYMAPI_SAVEPOOL_T", propOrder = {
    "savepoolName",
    "poolTechType",
    "poolConfiguration",
    "numSavedevs",
    "totalEnabledTracks",
    "totalUsedTracks",
    "maxSubsPercent"
})
public class SYMAPI_SAVEPOOL_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String savepoolName;
	protected long poolTechType;
	protected long poolConfiguration;
	protected long numSavedevs;
	protected long totalEnabledTracks;
	protected long totalUsedTracks;
	protected long maxSubsPercent;

	/**
	 * Gets the value of the savepoolName property.
	 * 
	 */
	public String getSavepoolName() {
	    return savepoolName;
	}

	/**
	 * Sets the value of the savepoolName property.
	 * 
	 */
	public void setSavepoolName(String value) {
	    this.savepoolName = value;
	}

	/**
	 * Gets the value of the poolTechType property.
	 * 
	 */
	public long getPoolTechType() {
	    return poolTechType;
	}

	/**
	 * Sets the value of the poolTechType property.
	 * 
	 */
	public void setPoolTechType(long value) {
	    this.poolTechType = value;
	}

	/**
	 * Gets the value of the poolConfiguration property.
	 * 
	 */
	public long getPoolConfiguration() {
	    return poolConfiguration;
	}

	/**
	 * Sets the value of the poolConfiguration property.
	 * 
	 */
	public void setPoolConfiguration(long value) {
	    this.poolConfiguration = value;
	}

	/**
	 * Gets the value of the numSavedevs property.
	 * 
	 */
	public long getNumSavedevs() {
	    return numSavedevs;
	}

	/**
	 * Sets the value of the numSavedevs property.
	 * 
	 */
	public void setNumSavedevs(long value) {
	    this.numSavedevs = value;
	}

	/**
	 * Gets the value of the totalEnabledTracks property.
	 * 
	 */
	public long getTotalEnabledTracks() {
	    return totalEnabledTracks;
	}

	/**
	 * Sets the value of the totalEnabledTracks property.
	 * 
	 */
	public void setTotalEnabledTracks(long value) {
	    this.totalEnabledTracks = value;
	}

	/**
	 * Gets the value of the totalUsedTracks property.
	 * 
	 */
	public long getTotalUsedTracks() {
	    return totalUsedTracks;
	}

	/**
	 * Sets the value of the totalUsedTracks property.
	 * 
	 */
	public void setTotalUsedTracks(long value) {
	    this.totalUsedTracks = value;
	}

	/**
	 * Gets the value of the maxSubsPercent property.
	 * 
	 */
	public long getMaxSubsPercent() {
	    return maxSubsPercent;
	}

	/**
	 * Sets the value of the maxSubsPercent property.
	 * 
	 */
	public void setMaxSubsPercent(long value) {
	    this.maxSubsPercent = value;
	}

	public String toString() {
	    return "SYMAPI_SAVEPOOL_T[" + "savepoolName=" + savepoolName + ", poolTechType=" + poolTechType + ", poolConfiguration=" + poolConfiguration + ", numSavedevs=" + numSavedevs + ", totalEnabledTracks=" + totalEnabledTracks + ", totalUsedTracks=" + totalUsedTracks + ", maxSubsPercent=" + maxSubsPercent + "]";
	}

}
