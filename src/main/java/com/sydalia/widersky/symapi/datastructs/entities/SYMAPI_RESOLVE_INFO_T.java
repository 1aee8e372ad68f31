package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMAPI_RESOLVE_INFO_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMAPI_RESOLVE_INFO_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="objectSize64" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="pMirrorInfo" type="{SYMAPI_RESOLVE_MIRROR_T}SYMAPI_RESOLVE_MIRROR_T"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMAPI_RESOLVE_INFO_T", namespace = "SYMAPI_RESOLVE_INFO_T", propOrder = {
    "objectSize64",
    "pMirrorInfo"
})
public class SYMAPI_RESOLVE_INFO_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected long objectSize64;
	protected SYMAPI_RESOLVE_MIRROR_T pMirrorInfo;

	/**
	 * Gets the value of the objectSize64 property.
	 * 
	 */
	public long getObjectSize64() {
	    return objectSize64;
	}

	/**
	 * Sets the value of the objectSize64 property.
	 * 
	 */
	public void setObjectSize64(long value) {
	    this.objectSize64 = value;
	}

	/**
	 * Gets the value of the pMirrorInfo property.
	 * 
	 */
	public SYMAPI_RESOLVE_MIRROR_T getPMirrorInfo() {
	    return pMirrorInfo;
	}

	/**
	 * Sets the value of the pMirrorInfo property.
	 * 
	 */
	public void setPMirrorInfo(SYMAPI_RESOLVE_MIRROR_T value) {
	    this.pMirrorInfo = value;
	}

	public String toString() {
	    return "SYMAPI_RESOLVE_INFO_T[" + "objectSize64=" + objectSize64 + ", pMirrorInfo=" + pMirrorInfo + "]";
	}

}
