package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMSHOW_OUTPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMSHOW_OUTPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="pConfig" type="{SYMAPI_CONFIG_T}SYMAPI_CONFIG_T"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMSHOW_OUTPUT_T", namespace = "SYMSHOW_OUTPUT_T", propOrder = {
    "pConfig"
})
public class SYMSHOW_OUTPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected SYMAPI_CONFIG_T pConfig;

	/**
	 * Gets the value of the pConfig property.
	 * 
	 */
	public SYMAPI_CONFIG_T getPConfig() {
	    return pConfig;
	}

	/**
	 * Sets the value of the pConfig property.
	 * 
	 */
	public void setPConfig(SYMAPI_CONFIG_T value) {
	    this.pConfig = value;
	}

	public String toString() {
	    return "SYMSHOW_OUTPUT_T[" + "pConfig=" + pConfig + "]";
	}

}
