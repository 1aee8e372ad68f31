package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CLARAPI_DEVICE_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CLARAPI_DEVICE_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="clarid" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="devname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="pPdevname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="type" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="capacity64" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="isPoolLun" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="fastCache" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="readCache" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="writeCache" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="driveType" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="thinDevInfo" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="metaDevInfo" type="{CLARAPI_META_DEV_T}CLARAPI_META_DEV_T"/>
 *         &lt;element name="raidGroup" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="poolName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CLARAPI_DEVICE_T", namespace = "CLARAPI_DEVICE_T", propOrder = {
    "clarid",
    "devname",
    "name",
    "pPdevname",
    "type",
    "capacity64",
    "isPoolLun",
    "fastCache",
    "readCache",
    "writeCache",
    "driveType",
    "thinDevInfo",
    "metaDevInfo",
    "raidGroup",
    "poolName"
})
public class CLARAPI_DEVICE_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String clarid;
	protected String devname;
	protected String name;
	protected String pPdevname;
	protected long type;
	protected long capacity64;
	protected long isPoolLun;
	protected long fastCache;
	protected long readCache;
	protected long writeCache;
	protected long driveType;
	protected long thinDevInfo;
	protected CLARAPI_META_DEV_T metaDevInfo;
	protected String raidGroup;
	protected String poolName;

	/**
	 * Gets the value of the clarid property.
	 * 
	 */
	public String getClarid() {
	    return clarid;
	}

	/**
	 * Sets the value of the clarid property.
	 * 
	 */
	public void setClarid(String value) {
	    this.clarid = value;
	}

	/**
	 * Gets the value of the devname property.
	 * 
	 */
	public String getDevname() {
	    return devname;
	}

	/**
	 * Sets the value of the devname property.
	 * 
	 */
	public void setDevname(String value) {
	    this.devname = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 */
	public String getName() {
	    return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 */
	public void setName(String value) {
	    this.name = value;
	}

	/**
	 * Gets the value of the pPdevname property.
	 * 
	 */
	public String getPPdevname() {
	    return pPdevname;
	}

	/**
	 * Sets the value of the pPdevname property.
	 * 
	 */
	public void setPPdevname(String value) {
	    this.pPdevname = value;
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
	 * Gets the value of the capacity64 property.
	 * 
	 */
	public long getCapacity64() {
	    return capacity64;
	}

	/**
	 * Sets the value of the capacity64 property.
	 * 
	 */
	public void setCapacity64(long value) {
	    this.capacity64 = value;
	}

	/**
	 * Gets the value of the isPoolLun property.
	 * 
	 */
	public long getIsPoolLun() {
	    return isPoolLun;
	}

	/**
	 * Sets the value of the isPoolLun property.
	 * 
	 */
	public void setIsPoolLun(long value) {
	    this.isPoolLun = value;
	}

	/**
	 * Gets the value of the fastCache property.
	 * 
	 */
	public long getFASTCache() {
	    return fastCache;
	}

	/**
	 * Sets the value of the fastCache property.
	 * 
	 */
	public void setFASTCache(long value) {
	    this.fastCache = value;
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

	/**
	 * Gets the value of the driveType property.
	 * 
	 */
	public long getDriveType() {
	    return driveType;
	}

	/**
	 * Sets the value of the driveType property.
	 * 
	 */
	public void setDriveType(long value) {
	    this.driveType = value;
	}

	/**
	 * Gets the value of the thinDevInfo property.
	 * 
	 */
	public long getThinDevInfo() {
	    return thinDevInfo;
	}

	/**
	 * Sets the value of the thinDevInfo property.
	 * 
	 */
	public void setThinDevInfo(long value) {
	    this.thinDevInfo = value;
	}

	/**
	 * Gets the value of the metaDevInfo property.
	 * 
	 */
	public CLARAPI_META_DEV_T getMetaDevInfo() {
	    return metaDevInfo;
	}

	/**
	 * Sets the value of the metaDevInfo property.
	 * 
	 */
	public void setMetaDevInfo(CLARAPI_META_DEV_T value) {
	    this.metaDevInfo = value;
	}

	/**
	 * Gets the value of the raidGroup property.
	 * 
	 */
	public String getRaidGroup() {
	    return raidGroup;
	}

	/**
	 * Sets the value of the raidGroup property.
	 * 
	 */
	public void setRaidGroup(String value) {
	    this.raidGroup = value;
	}

	/**
	 * Gets the value of the poolName property.
	 * 
	 */
	public String getPoolName() {
	    return poolName;
	}

	/**
	 * Sets the value of the poolName property.
	 * 
	 */
	public void setPoolName(String value) {
	    this.poolName = value;
	}

	public String toString() {
	    return "CLARAPI_DEVICE_T[" + "clarid=" + clarid + ", devname=" + devname + ", name=" + name + ", pPdevname=" + pPdevname + ", type=" + type + ", capacity64=" + capacity64 + ", isPoolLun=" + isPoolLun + ", fastCache=" + fastCache + ", readCache=" + readCache + ", writeCache=" + writeCache + ", driveType=" + driveType + ", thinDevInfo=" + thinDevInfo + ", metaDevInfo=" + metaDevInfo + ", raidGroup=" + raidGroup + ", poolName=" + poolName + "]";
	}

}
