package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMAPI_META_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMAPI_META_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="metaSymdevslist" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMAPI_META_T", namespace = "SYMAPI_META_T", propOrder = {
    "metaSymdevslist"
})
public class SYMAPI_META_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String metaSymdevslist;

	/**
	 * Gets the value of the metaSymdevslist property.
	 * 
	 */
	public String getMetaSymdevslist() {
	    return metaSymdevslist;
	}

	/**
	 * Sets the value of the metaSymdevslist property.
	 * 
	 */
	public void setMetaSymdevslist(String value) {
	    this.metaSymdevslist = value;
	}

	public String toString() {
	    return "SYMAPI_META_T[" + "metaSymdevslist=" + metaSymdevslist + "]";
	}

}
