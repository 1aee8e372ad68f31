package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CLARAPI_SP_STAT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CLARAPI_SP_STAT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="timestamp" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numReadReqs" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numWriteReqs" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numBlocksRead" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numBlocksWritten" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CLARAPI_SP_STAT_T", namespace = "CLARAPI_SP_STAT_T", propOrder = {
    "timestamp",
    "numReadReqs",
    "numWriteReqs",
    "numBlocksRead",
    "numBlocksWritten"
})
public class CLARAPI_SP_STAT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected long timestamp;
	protected long numReadReqs;
	protected long numWriteReqs;
	protected long numBlocksRead;
	protected long numBlocksWritten;

	/**
	 * Gets the value of the timestamp property.
	 * 
	 */
	public long getTimestamp() {
	    return timestamp;
	}

	/**
	 * Sets the value of the timestamp property.
	 * 
	 */
	public void setTimestamp(long value) {
	    this.timestamp = value;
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

	public String toString() {
	    return "CLARAPI_SP_STAT_T[" + "timestamp=" + timestamp + ", numReadReqs=" + numReadReqs + ", numWriteReqs=" + numWriteReqs + ", numBlocksRead=" + numBlocksRead + ", numBlocksWritten=" + numBlocksWritten + "]";
	}

}
