package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMAPI_CONFIG_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMAPI_CONFIG_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="symid" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="symmetrixModel" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="microcodeVersion" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="cacheSize" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numDisks" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numSymdevs" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numPdevs" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="maxWrPendSlots" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="maxDaWrPendSlots" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="maxDevWrPendSlots" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="directorsList" type="{SYMAPI_DIRECTOR_T}SYMAPI_DIRECTOR_T" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMAPI_CONFIG_T", namespace = "SYMAPI_CONFIG_T", propOrder = {
    "symid",
    "symmetrixModel",
    "microcodeVersion",
    "cacheSize",
    "numDisks",
    "numSymdevs",
    "numPdevs",
    "maxWrPendSlots",
    "maxDaWrPendSlots",
    "maxDevWrPendSlots",
    "directorsList"
})
public class SYMAPI_CONFIG_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String symid;
	protected String symmetrixModel;
	protected String microcodeVersion;
	protected long cacheSize;
	protected long numDisks;
	protected long numSymdevs;
	protected long numPdevs;
	protected long maxWrPendSlots;
	protected long maxDaWrPendSlots;
	protected long maxDevWrPendSlots;
	protected List<SYMAPI_DIRECTOR_T> directorsList;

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
	 * Gets the value of the symmetrixModel property.
	 * 
	 */
	public String getSymmetrixModel() {
	    return symmetrixModel;
	}

	/**
	 * Sets the value of the symmetrixModel property.
	 * 
	 */
	public void setSymmetrixModel(String value) {
	    this.symmetrixModel = value;
	}

	/**
	 * Gets the value of the microcodeVersion property.
	 * 
	 */
	public String getMicrocodeVersion() {
	    return microcodeVersion;
	}

	/**
	 * Sets the value of the microcodeVersion property.
	 * 
	 */
	public void setMicrocodeVersion(String value) {
	    this.microcodeVersion = value;
	}

	/**
	 * Gets the value of the cacheSize property.
	 * 
	 */
	public long getCacheSize() {
	    return cacheSize;
	}

	/**
	 * Sets the value of the cacheSize property.
	 * 
	 */
	public void setCacheSize(long value) {
	    this.cacheSize = value;
	}

	/**
	 * Gets the value of the numDisks property.
	 * 
	 */
	public long getNumDisks() {
	    return numDisks;
	}

	/**
	 * Sets the value of the numDisks property.
	 * 
	 */
	public void setNumDisks(long value) {
	    this.numDisks = value;
	}

	/**
	 * Gets the value of the numSymdevs property.
	 * 
	 */
	public long getNumSymdevs() {
	    return numSymdevs;
	}

	/**
	 * Sets the value of the numSymdevs property.
	 * 
	 */
	public void setNumSymdevs(long value) {
	    this.numSymdevs = value;
	}

	/**
	 * Gets the value of the numPdevs property.
	 * 
	 */
	public long getNumPdevs() {
	    return numPdevs;
	}

	/**
	 * Sets the value of the numPdevs property.
	 * 
	 */
	public void setNumPdevs(long value) {
	    this.numPdevs = value;
	}

	/**
	 * Gets the value of the maxWrPendSlots property.
	 * 
	 */
	public long getMaxWrPendSlots() {
	    return maxWrPendSlots;
	}

	/**
	 * Sets the value of the maxWrPendSlots property.
	 * 
	 */
	public void setMaxWrPendSlots(long value) {
	    this.maxWrPendSlots = value;
	}

	/**
	 * Gets the value of the maxDaWrPendSlots property.
	 * 
	 */
	public long getMaxDaWrPendSlots() {
	    return maxDaWrPendSlots;
	}

	/**
	 * Sets the value of the maxDaWrPendSlots property.
	 * 
	 */
	public void setMaxDaWrPendSlots(long value) {
	    this.maxDaWrPendSlots = value;
	}

	/**
	 * Gets the value of the maxDevWrPendSlots property.
	 * 
	 */
	public long getMaxDevWrPendSlots() {
	    return maxDevWrPendSlots;
	}

	/**
	 * Sets the value of the maxDevWrPendSlots property.
	 * 
	 */
	public void setMaxDevWrPendSlots(long value) {
	    this.maxDevWrPendSlots = value;
	}

	/**
	 * Gets the value of the directorsList property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * 
	 */
	public List<SYMAPI_DIRECTOR_T> getDirectorsList() {
	    if (directorsList == null) {
	        directorsList = new ArrayList<SYMAPI_DIRECTOR_T>();
	    }
	    return this.directorsList;
	}

	public String toString() {
	    return "SYMAPI_CONFIG_T[" + "symid=" + symid + ", symmetrixModel=" + symmetrixModel + ", microcodeVersion=" + microcodeVersion + ", cacheSize=" + cacheSize + ", numDisks=" + numDisks + ", numSymdevs=" + numSymdevs + ", numPdevs=" + numPdevs + ", maxWrPendSlots=" + maxWrPendSlots + ", maxDaWrPendSlots=" + maxDaWrPendSlots + ", maxDevWrPendSlots=" + maxDevWrPendSlots + ", directorsList=" + directorsList + "]";
	}

}
