package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMAPI_MAP_MIRROR_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMAPI_MAP_MIRROR_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="mirState" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numDevices" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numPhysExtents" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numStripeColumns" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="stripeSize" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="pDeviceList" type="{SYMAPI_MAP_DEVICE_T}SYMAPI_MAP_DEVICE_T" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMAPI_MAP_MIRROR_T", namespace = "SYMAPI_MAP_MIRROR_T", propOrder = {
    "mirState",
    "numDevices",
    "numPhysExtents",
    "numStripeColumns",
    "stripeSize",
    "pDeviceList"
})
public class SYMAPI_MAP_MIRROR_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected long mirState;
	protected long numDevices;
	protected long numPhysExtents;
	protected long numStripeColumns;
	protected long stripeSize;
	protected List<SYMAPI_MAP_DEVICE_T> pDeviceList;

	/**
	 * Gets the value of the mirState property.
	 * 
	 */
	public long getMirState() {
	    return mirState;
	}

	/**
	 * Sets the value of the mirState property.
	 * 
	 */
	public void setMirState(long value) {
	    this.mirState = value;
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
	 * Gets the value of the numPhysExtents property.
	 * 
	 */
	public long getNumPhysExtents() {
	    return numPhysExtents;
	}

	/**
	 * Sets the value of the numPhysExtents property.
	 * 
	 */
	public void setNumPhysExtents(long value) {
	    this.numPhysExtents = value;
	}

	/**
	 * Gets the value of the numStripeColumns property.
	 * 
	 */
	public long getNumStripeColumns() {
	    return numStripeColumns;
	}

	/**
	 * Sets the value of the numStripeColumns property.
	 * 
	 */
	public void setNumStripeColumns(long value) {
	    this.numStripeColumns = value;
	}

	/**
	 * Gets the value of the stripeSize property.
	 * 
	 */
	public long getStripeSize() {
	    return stripeSize;
	}

	/**
	 * Sets the value of the stripeSize property.
	 * 
	 */
	public void setStripeSize(long value) {
	    this.stripeSize = value;
	}

	/**
	 * Gets the value of the pDeviceList property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * 
	 */
	public List<SYMAPI_MAP_DEVICE_T> getPDeviceList() {
	    if (pDeviceList == null) {
	        pDeviceList = new ArrayList<SYMAPI_MAP_DEVICE_T>();
	    }
	    return this.pDeviceList;
	}

	public String toString() {
	    return "SYMAPI_MAP_MIRROR_T[" + "mirState=" + mirState + ", numDevices=" + numDevices + ", numPhysExtents=" + numPhysExtents + ", numStripeColumns=" + numStripeColumns + ", stripeSize=" + stripeSize + ", pDeviceList=" + pDeviceList + "]";
	}

}
