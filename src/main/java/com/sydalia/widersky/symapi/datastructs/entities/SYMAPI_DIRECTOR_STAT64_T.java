package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMAPI_DIRECTOR_STAT64_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMAPI_DIRECTOR_STAT64_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="directorNumber" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="directorType" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="timeStamp" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numRwReqs" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numReadReqs" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numWriteReqs" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numRwHits" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="feDirStat" type="{SYMAPI_FRONTEND_DIR_STAT_T}SYMAPI_FRONTEND_DIR_STAT_T"/>
 *         &lt;element name="raDirStat" type="{SYMAPI_RA_DIR_STAT_T}SYMAPI_RA_DIR_STAT_T"/>
 *         &lt;element name="beDirStat" type="{SYMAPI_BACKEND_DIR_STAT_T}SYMAPI_BACKEND_DIR_STAT_T"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMAPI_DIRECTOR_STAT64_T", namespace = "SYMAPI_DIRECTOR_STAT64_T", propOrder = {
    "directorNumber",
    "directorType",
    "timeStamp",
    "numRwReqs",
    "numReadReqs",
    "numWriteReqs",
    "numRwHits",
    "feDirStat",
    "raDirStat",
    "beDirStat"
})
public class SYMAPI_DIRECTOR_STAT64_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String directorNumber;
	protected long directorType;
	protected long timeStamp;
	protected long numRwReqs;
	protected long numReadReqs;
	protected long numWriteReqs;
	protected long numRwHits;
	protected SYMAPI_FRONTEND_DIR_STAT_T feDirStat;
	protected SYMAPI_RA_DIR_STAT_T raDirStat;
	protected SYMAPI_BACKEND_DIR_STAT_T beDirStat;

	/**
	 * Gets the value of the directorNumber property.
	 * 
	 */
	public String getDirectorNumber() {
	    return directorNumber;
	}

	/**
	 * Sets the value of the directorNumber property.
	 * 
	 */
	public void setDirectorNumber(String value) {
	    this.directorNumber = value;
	}

	/**
	 * Gets the value of the directorType property.
	 * 
	 */
	public long getDirectorType() {
	    return directorType;
	}

	/**
	 * Sets the value of the directorType property.
	 * 
	 */
	public void setDirectorType(long value) {
	    this.directorType = value;
	}

	/**
	 * Gets the value of the timeStamp property.
	 * 
	 */
	public long getTimeStamp() {
	    return timeStamp;
	}

	/**
	 * Sets the value of the timeStamp property.
	 * 
	 */
	public void setTimeStamp(long value) {
	    this.timeStamp = value;
	}

	/**
	 * Gets the value of the numRwReqs property.
	 * 
	 */
	public long getNumRwReqs() {
	    return numRwReqs;
	}

	/**
	 * Sets the value of the numRwReqs property.
	 * 
	 */
	public void setNumRwReqs(long value) {
	    this.numRwReqs = value;
	}

	/**
	 * Gets the value of the numReadReqs property.
	 * 
	 */
	public long getNumReadReqs() {
	    return numReadReqs;
	}

	/**
	 * Sets the value of the numReadReqs property.
	 * 
	 */
	public void setNumReadReqs(long value) {
	    this.numReadReqs = value;
	}

	/**
	 * Gets the value of the numWriteReqs property.
	 * 
	 */
	public long getNumWriteReqs() {
	    return numWriteReqs;
	}

	/**
	 * Sets the value of the numWriteReqs property.
	 * 
	 */
	public void setNumWriteReqs(long value) {
	    this.numWriteReqs = value;
	}

	/**
	 * Gets the value of the numRwHits property.
	 * 
	 */
	public long getNumRwHits() {
	    return numRwHits;
	}

	/**
	 * Sets the value of the numRwHits property.
	 * 
	 */
	public void setNumRwHits(long value) {
	    this.numRwHits = value;
	}

	/**
	 * Gets the value of the feDirStat property.
	 * 
	 */
	public SYMAPI_FRONTEND_DIR_STAT_T getFeDirStat() {
	    return feDirStat;
	}

	/**
	 * Sets the value of the feDirStat property.
	 * 
	 */
	public void setFeDirStat(SYMAPI_FRONTEND_DIR_STAT_T value) {
	    this.feDirStat = value;
	}

	/**
	 * Gets the value of the raDirStat property.
	 * 
	 */
	public SYMAPI_RA_DIR_STAT_T getRaDirStat() {
	    return raDirStat;
	}

	/**
	 * Sets the value of the raDirStat property.
	 * 
	 */
	public void setRaDirStat(SYMAPI_RA_DIR_STAT_T value) {
	    this.raDirStat = value;
	}

	/**
	 * Gets the value of the beDirStat property.
	 * 
	 */
	public SYMAPI_BACKEND_DIR_STAT_T getBeDirStat() {
	    return beDirStat;
	}

	/**
	 * Sets the value of the beDirStat property.
	 * 
	 */
	public void setBeDirStat(SYMAPI_BACKEND_DIR_STAT_T value) {
	    this.beDirStat = value;
	}

	public String toString() {
	    return "SYMAPI_DIRECTOR_STAT64_T[" + "directorNumber=" + directorNumber + ", directorType=" + directorType + ", timeStamp=" + timeStamp + ", numRwReqs=" + numRwReqs + ", numReadReqs=" + numReadReqs + ", numWriteReqs=" + numWriteReqs + ", numRwHits=" + numRwHits + ", feDirStat=" + feDirStat + ", raDirStat=" + raDirStat + ", beDirStat=" + beDirStat + "]";
	}

}
