package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMAPI_PORT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMAPI_PORT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="directorIdent" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="directorNum" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="portNum" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="tid" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="lun" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="scsiNegotiation" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMAPI_PORT_T", namespace = "SYMAPI_PORT_T", propOrder = {
    "directorIdent",
    "directorNum",
    "portNum",
    "tid",
    "lun",
    "scsiNegotiation"
})
public class SYMAPI_PORT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String directorIdent;
	protected long directorNum;
	protected long portNum;
	protected long tid;
	protected long lun;
	protected long scsiNegotiation;

	/**
	 * Gets the value of the directorIdent property.
	 * 
	 */
	public String getDirectorIdent() {
	    return directorIdent;
	}

	/**
	 * Sets the value of the directorIdent property.
	 * 
	 */
	public void setDirectorIdent(String value) {
	    this.directorIdent = value;
	}

	/**
	 * Gets the value of the directorNum property.
	 * 
	 */
	public long getDirectorNum() {
	    return directorNum;
	}

	/**
	 * Sets the value of the directorNum property.
	 * 
	 */
	public void setDirectorNum(long value) {
	    this.directorNum = value;
	}

	/**
	 * Gets the value of the portNum property.
	 * 
	 */
	public long getPortNum() {
	    return portNum;
	}

	/**
	 * Sets the value of the portNum property.
	 * 
	 */
	public void setPortNum(long value) {
	    this.portNum = value;
	}

	/**
	 * Gets the value of the tid property.
	 * 
	 */
	public long getTid() {
	    return tid;
	}

	/**
	 * Sets the value of the tid property.
	 * 
	 */
	public void setTid(long value) {
	    this.tid = value;
	}

	/**
	 * Gets the value of the lun property.
	 * 
	 */
	public long getLun() {
	    return lun;
	}

	/**
	 * Sets the value of the lun property.
	 * 
	 */
	public void setLun(long value) {
	    this.lun = value;
	}

	/**
	 * Gets the value of the scsiNegotiation property.
	 * 
	 */
	public long getScsiNegotiation() {
	    return scsiNegotiation;
	}

	/**
	 * Sets the value of the scsiNegotiation property.
	 * 
	 */
	public void setScsiNegotiation(long value) {
	    this.scsiNegotiation = value;
	}

	public String toString() {
	    return "SYMAPI_PORT_T[" + "directorIdent=" + directorIdent + ", directorNum=" + directorNum + ", portNum=" + portNum + ", tid=" + tid + ", lun=" + lun + ", scsiNegotiation=" + scsiNegotiation + "]";
	}

}
