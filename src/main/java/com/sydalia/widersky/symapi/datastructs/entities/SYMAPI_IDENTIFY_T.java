package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMAPI_IDENTIFY_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMAPI_IDENTIFY_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="absPathname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="type" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="vgName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="vgType" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMAPI_IDENTIFY_T", namespace = "SYMAPI_IDENTIFY_T", propOrder = {
    "absPathname",
    "type",
    "vgName",
    "vgType"
})
public class SYMAPI_IDENTIFY_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String absPathname;
	protected long type;
	protected String vgName;
	protected long vgType;

	/**
	 * Gets the value of the absPathname property.
	 * 
	 */
	public String getAbsPathname() {
	    return absPathname;
	}

	/**
	 * Sets the value of the absPathname property.
	 * 
	 */
	public void setAbsPathname(String value) {
	    this.absPathname = value;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 */
	public long getType() {
	    return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 */
	public void setType(long value) {
	    this.type = value;
	}

	/**
	 * Gets the value of the vgName property.
	 * 
	 */
	public String getVgName() {
	    return vgName;
	}

	/**
	 * Sets the value of the vgName property.
	 * 
	 */
	public void setVgName(String value) {
	    this.vgName = value;
	}

	/**
	 * Gets the value of the vgType property.
	 * 
	 */
	public long getVgType() {
	    return vgType;
	}

	/**
	 * Sets the value of the vgType property.
	 * 
	 */
	public void setVgType(long value) {
	    this.vgType = value;
	}

	public String toString() {
	    return "SYMAPI_IDENTIFY_T[" + "absPathname=" + absPathname + ", type=" + type + ", vgName=" + vgName + ", vgType=" + vgType + "]";
	}

}
