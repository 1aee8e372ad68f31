package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CLARAPI_SP_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CLARAPI_SP_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="microcodeVersion" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="readCache" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="writeCache" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CLARAPI_SP_T", namespace = "CLARAPI_SP_T", propOrder = {
    "microcodeVersion",
    "readCache",
    "writeCache"
})
public class CLARAPI_SP_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String microcodeVersion;
	protected long readCache;
	protected long writeCache;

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
	 * Gets the value of the readCache property.
	 * 
	 */
	public long getReadCache() {
	    return readCache;
	}

	/**
	 * Sets the value of the readCache property.
	 * 
	 */
	public void setReadCache(long value) {
	    this.readCache = value;
	}

	/**
	 * Gets the value of the writeCache property.
	 * 
	 */
	public long getWriteCache() {
	    return writeCache;
	}

	/**
	 * Sets the value of the writeCache property.
	 * 
	 */
	public void setWriteCache(long value) {
	    this.writeCache = value;
	}

	public String toString() {
	    return "CLARAPI_SP_T[" + "microcodeVersion=" + microcodeVersion + ", readCache=" + readCache + ", writeCache=" + writeCache + "]";
	}

}
