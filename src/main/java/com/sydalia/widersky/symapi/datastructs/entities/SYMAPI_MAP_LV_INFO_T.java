package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMAPI_MAP_LV_INFO_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMAPI_MAP_LV_INFO_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="lvname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="lvpathname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="vgname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="vgType" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="lvConfig" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="lvSize64" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="pMirrorInfo" type="{SYMAPI_MAP_MIRROR_T}SYMAPI_MAP_MIRROR_T" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMAPI_MAP_LV_INFO_T", namespace = "SYMAPI_MAP_LV_INFO_T", propOrder = {
    "lvname",
    "lvpathname",
    "vgname",
    "vgType",
    "lvConfig",
    "lvSize64",
    "pMirrorInfo"
})
public class SYMAPI_MAP_LV_INFO_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String lvname;
	protected String lvpathname;
	protected String vgname;
	protected long vgType;
	protected long lvConfig;
	protected long lvSize64;
	protected List<SYMAPI_MAP_MIRROR_T> pMirrorInfo;

	/**
	 * Gets the value of the lvname property.
	 * 
	 */
	public String getLvname() {
	    return lvname;
	}

	/**
	 * Sets the value of the lvname property.
	 * 
	 */
	public void setLvname(String value) {
	    this.lvname = value;
	}

	/**
	 * Gets the value of the lvpathname property.
	 * 
	 */
	public String getLvpathname() {
	    return lvpathname;
	}

	/**
	 * Sets the value of the lvpathname property.
	 * 
	 */
	public void setLvpathname(String value) {
	    this.lvpathname = value;
	}

	/**
	 * Gets the value of the vgname property.
	 * 
	 */
	public String getVgname() {
	    return vgname;
	}

	/**
	 * Sets the value of the vgname property.
	 * 
	 */
	public void setVgname(String value) {
	    this.vgname = value;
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

	/**
	 * Gets the value of the lvConfig property.
	 * 
	 */
	public long getLvConfig() {
	    return lvConfig;
	}

	/**
	 * Sets the value of the lvConfig property.
	 * 
	 */
	public void setLvConfig(long value) {
	    this.lvConfig = value;
	}

	/**
	 * Gets the value of the lvSize64 property.
	 * 
	 */
	public long getLvSize64() {
	    return lvSize64;
	}

	/**
	 * Sets the value of the lvSize64 property.
	 * 
	 */
	public void setLvSize64(long value) {
	    this.lvSize64 = value;
	}

	/**
	 * Gets the value of the pMirrorInfo property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * 
	 */
	public List<SYMAPI_MAP_MIRROR_T> getPMirrorInfo() {
	    if (pMirrorInfo == null) {
	        pMirrorInfo = new ArrayList<SYMAPI_MAP_MIRROR_T>();
	    }
	    return this.pMirrorInfo;
	}

	public String toString() {
	    return "SYMAPI_MAP_LV_INFO_T[" + "lvname=" + lvname + ", lvpathname=" + lvpathname + ", vgname=" + vgname + ", vgType=" + vgType + ", lvConfig=" + lvConfig + ", lvSize64=" + lvSize64 + ", pMirrorInfo=" + pMirrorInfo + "]";
	}

}
