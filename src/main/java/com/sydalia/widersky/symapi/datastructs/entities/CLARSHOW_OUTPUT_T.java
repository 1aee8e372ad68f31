package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CLARSHOW_OUTPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CLARSHOW_OUTPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="pConfig" type="{CLARAPI_CONFIG_T}CLARAPI_CONFIG_T"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CLARSHOW_OUTPUT_T", namespace = "CLARSHOW_OUTPUT_T", propOrder = {
    "pConfig"
})
public class CLARSHOW_OUTPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected CLARAPI_CONFIG_T pConfig;

	/**
	 * Gets the value of the pConfig property.
	 * 
	 */
	public CLARAPI_CONFIG_T getPConfig() {
	    return pConfig;
	}

	/**
	 * Sets the value of the pConfig property.
	 * 
	 */
	public void setPConfig(CLARAPI_CONFIG_T value) {
	    this.pConfig = value;
	}

	public String toString() {
	    return "CLARSHOW_OUTPUT_T[" + "pConfig=" + pConfig + "]";
	}

}
