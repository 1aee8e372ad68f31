package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMAPI_TP_TDEV_INFO_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMAPI_TP_TDEV_INFO_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="numPools" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMAPI_TP_TDEV_INFO_T", namespace = "SYMAPI_TP_TDEV_INFO_T", propOrder = {
    "numPools"
})
public class SYMAPI_TP_TDEV_INFO_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected long numPools;

	/**
	 * Gets the value of the numPools property.
	 * 
	 */
	public long getNumPools() {
	    return numPools;
	}

	/**
	 * Sets the value of the numPools property.
	 * 
	 */
	public void setNumPools(long value) {
	    this.numPools = value;
	}

	public String toString() {
	    return "SYMAPI_TP_TDEV_INFO_T[" + "numPools=" + numPools + "]";
	}

}
