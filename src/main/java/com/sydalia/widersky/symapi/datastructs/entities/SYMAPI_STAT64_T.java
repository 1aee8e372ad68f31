package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMAPI_STAT64_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMAPI_STAT64_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="timeStamp" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numRwReqs" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numReadReqs" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numWriteReqs" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numRwHits" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numReadHits" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numWriteHits" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numBlocksRead" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numBlocksWritten" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numSeqReadReqs" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMAPI_STAT64_T", namespace = "SYMAPI_STAT64_T", propOrder = {
    "timeStamp",
    "numRwReqs",
    "numReadReqs",
    "numWriteReqs",
    "numRwHits",
    "numReadHits",
    "numWriteHits",
    "numBlocksRead",
    "numBlocksWritten",
    "numSeqReadReqs"
})
public class SYMAPI_STAT64_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected long timeStamp;
	protected long numRwReqs;
	protected long numReadReqs;
	protected long numWriteReqs;
	protected long numRwHits;
	protected long numReadHits;
	protected long numWriteHits;
	protected long numBlocksRead;
	protected long numBlocksWritten;
	protected long numSeqReadReqs;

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
	 * Gets the value of the numReadHits property.
	 * 
	 */
	public long getNumReadHits() {
	    return numReadHits;
	}

	/**
	 * Sets the value of the numReadHits property.
	 * 
	 */
	public void setNumReadHits(long value) {
	    this.numReadHits = value;
	}

	/**
	 * Gets the value of the numWriteHits property.
	 * 
	 */
	public long getNumWriteHits() {
	    return numWriteHits;
	}

	/**
	 * Sets the value of the numWriteHits property.
	 * 
	 */
	public void setNumWriteHits(long value) {
	    this.numWriteHits = value;
	}

	/**
	 * Gets the value of the numBlocksRead property.
	 * 
	 */
	public long getNumBlocksRead() {
	    return numBlocksRead;
	}

	/**
	 * Sets the value of the numBlocksRead property.
	 * 
	 */
	public void setNumBlocksRead(long value) {
	    this.numBlocksRead = value;
	}

	/**
	 * Gets the value of the numBlocksWritten property.
	 * 
	 */
	public long getNumBlocksWritten() {
	    return numBlocksWritten;
	}

	/**
	 * Sets the value of the numBlocksWritten property.
	 * 
	 */
	public void setNumBlocksWritten(long value) {
	    this.numBlocksWritten = value;
	}

	/**
	 * Gets the value of the numSeqReadReqs property.
	 * 
	 */
	public long getNumSeqReadReqs() {
	    return numSeqReadReqs;
	}

	/**
	 * Sets the value of the numSeqReadReqs property.
	 * 
	 */
	public void setNumSeqReadReqs(long value) {
	    this.numSeqReadReqs = value;
	}

	public String toString() {
	    return "SYMAPI_STAT64_T[" + "timeStamp=" + timeStamp + ", numRwReqs=" + numRwReqs + ", numReadReqs=" + numReadReqs + ", numWriteReqs=" + numWriteReqs + ", numRwHits=" + numRwHits + ", numReadHits=" + numReadHits + ", numWriteHits=" + numWriteHits + ", numBlocksRead=" + numBlocksRead + ", numBlocksWritten=" + numBlocksWritten + ", numSeqReadReqs=" + numSeqReadReqs + "]";
	}

}
