package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMAPI_BACKEND_DIR_STAT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMAPI_BACKEND_DIR_STAT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="numPfTracks" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numPfTracksUsed" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMAPI_BACKEND_DIR_STAT_T", namespace = "SYMAPI_BACKEND_DIR_STAT_T", propOrder = {
    "numPfTracks",
    "numPfTracksUsed"
})
public class SYMAPI_BACKEND_DIR_STAT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected long numPfTracks;
	protected long numPfTracksUsed;

	/**
	 * Gets the value of the numPfTracks property.
	 * 
	 */
	public long getNumPfTracks() {
	    return numPfTracks;
	}

	/**
	 * Sets the value of the numPfTracks property.
	 * 
	 */
	public void setNumPfTracks(long value) {
	    this.numPfTracks = value;
	}

	/**
	 * Gets the value of the numPfTracksUsed property.
	 * 
	 */
	public long getNumPfTracksUsed() {
	    return numPfTracksUsed;
	}

	/**
	 * Sets the value of the numPfTracksUsed property.
	 * 
	 */
	public void setNumPfTracksUsed(long value) {
	    this.numPfTracksUsed = value;
	}

	public String toString() {
	    return "SYMAPI_BACKEND_DIR_STAT_T[" + "numPfTracks=" + numPfTracks + ", numPfTracksUsed=" + numPfTracksUsed + "]";
	}

}
