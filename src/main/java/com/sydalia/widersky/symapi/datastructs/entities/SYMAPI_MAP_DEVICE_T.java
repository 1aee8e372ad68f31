package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMAPI_MAP_DEVICE_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMAPI_MAP_DEVICE_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="symid" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="mapDevFlags" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMAPI_MAP_DEVICE_T", namespace = "SYMAPI_MAP_DEVICE_T", propOrder = {
    "symid",
    "mapDevFlags"
})
public class SYMAPI_MAP_DEVICE_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String symid;
	protected long mapDevFlags;

	/**
	 * Gets the value of the symid property.
	 * 
	 */
	public String getSymid() {
	    return symid;
	}

	/**
	 * Sets the value of the symid property.
	 * 
	 */
	public void setSymid(String value) {
	    this.symid = value;
	}

	/**
	 * Gets the value of the mapDevFlags property.
	 * 
	 */
	public long getMapDevFlags() {
	    return mapDevFlags;
	}

	/**
	 * Sets the value of the mapDevFlags property.
	 * 
	 */
	public void setMapDevFlags(long value) {
	    this.mapDevFlags = value;
	}

	public String toString() {
	    return "SYMAPI_MAP_DEVICE_T[" + "symid=" + symid + ", mapDevFlags=" + mapDevFlags + "]";
	}

}
