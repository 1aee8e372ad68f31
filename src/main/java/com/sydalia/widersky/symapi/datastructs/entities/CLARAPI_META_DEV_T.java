package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CLARAPI_META_DEV_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CLARAPI_META_DEV_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="metaDevname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CLARAPI_META_DEV_T", namespace = "CLARAPI_META_DEV_T", propOrder = {
    "metaDevname"
})
public class CLARAPI_META_DEV_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String metaDevname;

	/**
	 * Gets the value of the metaDevname property.
	 * 
	 */
	public String getMetaDevname() {
	    return metaDevname;
	}

	/**
	 * Sets the value of the metaDevname property.
	 * 
	 */
	public void setMetaDevname(String value) {
	    this.metaDevname = value;
	}

	public String toString() {
	    return "CLARAPI_META_DEV_T[" + "metaDevname=" + metaDevname + "]";
	}

}
