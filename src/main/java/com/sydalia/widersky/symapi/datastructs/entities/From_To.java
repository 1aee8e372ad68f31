package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for From_To complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="From_To">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="from" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="to" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "From_To", namespace = "From_To", propOrder = {
    "from",
    "to"
})
public class From_To implements Serializable,MessageObjectInterface{
	// Keep this value fixed while the serialized form stays compatible; changing it breaks
	// deserialization of stored instances.
	private final static long serialVersionUID = 1L;
	// Primitive fields default to 0 when an instance is built without calling the setters.
	protected long from;
	protected long to;

	/**
	 * Gets the value of the from property.
	 * 
	 */
	public long getFrom() {
	    // Returns 0 if the value was never set.
	    return from;
	}

	/**
	 * Sets the value of the from property.
	 * 
	 */
	public void setFrom(long value) {
	    // No check is made that from is not greater than to.
	    this.from = value;
	}

	/**
	 * Gets the value of the to property.
	 * 
	 */
	public long getTo() {
	    return to;
	}

	/**
	 * Sets the value of the to property.
	 * 
	 */
	public void setTo(long value) {
	    // The value is stored as given, with no range check against from.
	    this.to = value;
	}

}
