package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMAPI_DEV64_STAT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMAPI_DEV64_STAT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="symdevname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="timeStamp" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numReadReqs" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numSeqReadReqs" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numReadHits" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numSeqReadHits" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numWriteReqs" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numSeqWriteReqs" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numWriteHits" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numSeqWriteHits" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="timeForReads" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="timeForWrites" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="timeForDevRead" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="timeForDevWrite" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="devWriteWaits" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="devReadWaits" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numDeferredWrites" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numBlocksRead" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numBlocksWritten" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numPrefetchedTracks" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMAPI_DEV64_STAT_T", namespace = "SYMAPI_DEV64_STAT_T", propOrder = {
    "symdevname",
    "timeStamp",
    "numReadReqs",
    "numSeqReadReqs",
    "numReadHits",
    "numSeqReadHits",
    "numWriteReqs",
    "numSeqWriteReqs",
    "numWriteHits",
    "numSeqWriteHits",
    "timeForReads",
    "timeForWrites",
    "timeForDevRead",
    "timeForDevWrite",
    "devWriteWaits",
    "devReadWaits",
    "numDeferredWrites",
    "numBlocksRead",
    "numBlocksWritten",
    "numPrefetchedTracks"
})
public class SYMAPI_DEV64_STAT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String symdevname;
	protected long timeStamp;
	protected long numReadReqs;
	protected long numSeqReadReqs;
	protected long numReadHits;
	protected long numSeqReadHits;
	protected long numWriteReqs;
	protected long numSeqWriteReqs;
	protected long numWriteHits;
	protected long numSeqWriteHits;
	protected long timeForReads;
	protected long timeForWrites;
	protected long timeForDevRead;
	protected long timeForDevWrite;
	protected long devWriteWaits;
	protected long devReadWaits;
	protected long numDeferredWrites;
	protected long numBlocksRead;
	protected long numBlocksWritten;
	protected long numPrefetchedTracks;

	/**
	 * Gets the value of the symdevname property.
	 * 
	 */
	public String getSymdevname() {
	    return symdevname;
	}

	/**
	 * Sets the value of the symdevname property.
	 * 
	 */
	public void setSymdevname(String value) {
	    this.symdevname = value;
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
	 * Gets the value of the numSeqReadHits property.
	 * 
	 */
	public long getNumSeqReadHits() {
	    return numSeqReadHits;
	}

	/**
	 * Sets the value of the numSeqReadHits property.
	 * 
	 */
	public void setNumSeqReadHits(long value) {
	    this.numSeqReadHits = value;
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
	 * Gets the value of the numSeqWriteReqs property.
	 * 
	 */
	public long getNumSeqWriteReqs() {
	    return numSeqWriteReqs;
	}

	/**
	 * Sets the value of the numSeqWriteReqs property.
	 * 
	 */
	public void setNumSeqWriteReqs(long value) {
	    this.numSeqWriteReqs = value;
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
	 * Gets the value of the numSeqWriteHits property.
	 * 
	 */
	public long getNumSeqWriteHits() {
	    return numSeqWriteHits;
	}

	/**
	 * Sets the value of the numSeqWriteHits property.
	 * 
	 */
	public void setNumSeqWriteHits(long value) {
	    this.numSeqWriteHits = value;
	}

	/**
	 * Gets the value of the timeForReads property.
	 * 
	 */
	public long getTimeForReads() {
	    return timeForReads;
	}

	/**
	 * Sets the value of the timeForReads property.
	 * 
	 */
	public void setTimeForReads(long value) {
	    this.timeForReads = value;
	}

	/**
	 * Gets the value of the timeForWrites property.
	 * 
	 */
	public long getTimeForWrites() {
	    return timeForWrites;
	}

	/**
	 * Sets the value of the timeForWrites property.
	 * 
	 */
	public void setTimeForWrites(long value) {
	    this.timeForWrites = value;
	}

	/**
	 * Gets the value of the timeForDevRead property.
	 * 
	 */
	public long getTimeForDevRead() {
	    return timeForDevRead;
	}

	/**
	 * Sets the value of the timeForDevRead property.
	 * 
	 */
	public void setTimeForDevRead(long value) {
	    this.timeForDevRead = value;
	}

	/**
	 * Gets the value of the timeForDevWrite property.
	 * 
	 */
	public long getTimeForDevWrite() {
	    return timeForDevWrite;
	}

	/**
	 * Sets the value of the timeForDevWrite property.
	 * 
	 */
	public void setTimeForDevWrite(long value) {
	    this.timeForDevWrite = value;
	}

	/**
	 * Gets the value of the devWriteWaits property.
	 * 
	 */
	public long getDevWriteWaits() {
	    return devWriteWaits;
	}

	/**
	 * Sets the value of the devWriteWaits property.
	 * 
	 */
	public void setDevWriteWaits(long value) {
	    this.devWriteWaits = value;
	}

	/**
	 * Gets the value of the devReadWaits property.
	 * 
	 */
	public long getDevReadWaits() {
	    return devReadWaits;
	}

	/**
	 * Sets the value of the devReadWaits property.
	 * 
	 */
	public void setDevReadWaits(long value) {
	    this.devReadWaits = value;
	}

	/**
	 * Gets the value of the numDeferredWrites property.
	 * 
	 */
	public long getNumDeferredWrites() {
	    return numDeferredWrites;
	}

	/**
	 * Sets the value of the numDeferredWrites property.
	 * 
	 */
	public void setNumDeferredWrites(long value) {
	    this.numDeferredWrites = value;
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
	 * Gets the value of the numPrefetchedTracks property.
	 * 
	 */
	public long getNumPrefetchedTracks() {
	    return numPrefetchedTracks;
	}

	/**
	 * Sets the value of the numPrefetchedTracks property.
	 * 
	 */
	public void setNumPrefetchedTracks(long value) {
	    this.numPrefetchedTracks = value;
	}

	public String toString() {
	    return "SYMAPI_DEV64_STAT_T[" + "symdevname=" + symdevname + ", timeStamp=" + timeStamp + ", numReadReqs=" + numReadReqs + ", numSeqReadReqs=" + numSeqReadReqs + ", numReadHits=" + numReadHits + ", numSeqReadHits=" + numSeqReadHits + ", numWriteReqs=" + numWriteReqs + ", numSeqWriteReqs=" + numSeqWriteReqs + ", numWriteHits=" + numWriteHits + ", numSeqWriteHits=" + numSeqWriteHits + ", timeForReads=" + timeForReads + ", timeForWrites=" + timeForWrites + ", timeForDevRead=" + timeForDevRead + ", timeForDevWrite=" + timeForDevWrite + ", devWriteWaits=" + devWriteWaits + ", devReadWaits=" + devReadWaits + ", numDeferredWrites=" + numDeferredWrites + ", numBlocksRead=" + numBlocksRead + ", numBlocksWritten=" + numBlocksWritten + ", numPrefetchedTracks=" + numPrefetchedTracks + "]";
	}

}
