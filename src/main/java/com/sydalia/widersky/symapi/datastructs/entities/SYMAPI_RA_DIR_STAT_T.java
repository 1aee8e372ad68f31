package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMAPI_RA_DIR_STAT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMAPI_RA_DIR_STAT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="numReadMisses" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numDeviceWpDisconnects" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numSystemWpDisconnects" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMAPI_RA_DIR_STAT_T", namespace = "SYMAPI_RA_DIR_STAT_T", propOrder = {
    "numReadMisses",
    "numDeviceWpDisconnects",
    "numSystemWpDisconnects"
})
public class SYMAPI_RA_DIR_STAT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected long numReadMisses;
	protected long numDeviceWpDisconnects;
	protected long numSystemWpDisconnects;

	/**
	 * Gets the value of the numReadMisses property.
	 * 
	 */
	public long getNumReadMisses() {
	    return numReadMisses;
	}

	/**
	 * Sets the value of the numReadMisses property.
	 * 
	 */
	public void setNumReadMisses(long value) {
	    this.numReadMisses = value;
	}

	/**
	 * Gets the value of the numDeviceWpDisconnects property.
	 * 
	 */
	public long getNumDeviceWpDisconnects() {
	    return numDeviceWpDisconnects;
	}

	/**
	 * Sets the value of the numDeviceWpDisconnects property.
	 * 
	 */
	public void setNumDeviceWpDisconnects(long value) {
	    this.numDeviceWpDisconnects = value;
	}

	/**
	 * Gets the value of the numSystemWpDisconnects property.
	 * 
	 */
	public long getNumSystemWpDisconnects() {
	    return numSystemWpDisconnects;
	}

	/**
	 * Sets the value of the numSystemWpDisconnects property.
	 * 
	 */
	public void setNumSystemWpDisconnects(long value) {
	    this.numSystemWpDisconnects = value;
	}

	public String toString() {
	    return "SYMAPI_RA_DIR_STAT_T[" + "numReadMisses=" + numReadMisses + ", numDeviceWpDisconnects=" + numDeviceWpDisconnects + ", numSystemWpDisconnects=" + numSystemWpDisconnects + "]";
	}

}
