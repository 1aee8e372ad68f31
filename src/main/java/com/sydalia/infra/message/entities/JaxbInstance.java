package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Numeric ids use int for unsignedShort and short for unsignedByte, the usual widening that makes
 * the full unsigned range fit; for example an id of 65535 fits an int but would overflow a Java
 * short. Fields bind directly, so propOrder fixes the output element order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "instance", namespace = "main", propOrder = {
    "instanceid",
    "instanceidinproxy",
    "instancename",
    "instanceservername",
    "instanceserverid",
    "environmentslinks",
    "technologycode",
    "technologyname",
    "actionitems",
    "collectorservername",
    "installations",
    "proxyid",
    "proxyname",
    "proxyguiurl",
    "instancecriticality",
    "instancefreetext1",
    "instancefreetext2",
    "instancefreetext3",
    "instancefreetext4"
})
public class JaxbInstance implements MessageObjectInterface {

    // Not marked required and primitive, so a missing element leaves the field at 0, which cannot
    // be told apart from a real id of 0.
    @XmlElement(name = "INSTANCE_ID")
    @XmlSchemaType(name = "unsignedShort")
    protected int instanceid;
    // Kept apart from the instance id because the two numbers can differ for the same instance.
    @XmlElement(name = "INSTANCE_ID_IN_PROXY")
    @XmlSchemaType(name = "unsignedShort")
    protected int instanceidinproxy;
    @XmlElement(name = "INSTANCE_NAME", required = true)
    protected String instancename;
    @XmlElement(name = "INSTANCE_SERVER_NAME", required = true)
    protected String instanceservername;
    // The server id is numeric while the server name beside it is text; nothing ties the two
    // together here.
    @XmlElement(name = "INSTANCE_SERVER_ID")
    @XmlSchemaType(name = "unsignedShort")
    protected int instanceserverid;
    @XmlElement(name = "ENVIRONMENTS_LINKS", required = true)
    protected String environmentslinks;
    @XmlElement(name = "TECHNOLOGY_CODE", required = true)
    protected String technologycode;
    @XmlElement(name = "TECHNOLOGY_NAME", required = true)
    protected String technologyname;
    // An unsignedByte held in a short; values from 0 to 255 are valid on the wire.
    @XmlElement(name = "ACTION_ITEMS")
    @XmlSchemaType(name = "unsignedByte")
    protected short actionitems;
    @XmlElement(name = "COLLECTOR_SERVER_NAME", required = true)
    protected String collectorservername;
    @XmlElement(name = "INSTALLATIONS", required = true)
    protected String installations;
    // The proxy id is a String, unlike the numeric instance ids, so it is compared as text.
    @XmlElement(name = "PROXY_ID", required = true)
    protected String proxyid;
    @XmlElement(name = "PROXY_NAME", required = true)
    protected String proxyname;
    @XmlElement(name = "PROXY_GUI_URL", required = true)
    protected String proxyguiurl;
    // Criticality is an unsignedShort held in an int, and it defaults to 0 when the element is
    // absent.
    @XmlElement(name = "INSTANCE_CRITICALITY")
    @XmlSchemaType(name = "unsignedShort")
    protected int instancecriticality;
    // The four free-text fields are independent and are passed through without any length or
    // content check.
    @XmlElement(name = "INSTANCE_FREETEXT1", required = true)
    protected String instancefreetext1;
    @XmlElement(name = "INSTANCE_FREETEXT2", required = true)
    protected String instancefreetext2;
    @XmlElement(name = "INSTANCE_FREETEXT3", required = true)
    protected String instancefreetext3;
    @XmlElement(name = "INSTANCE_FREETEXT4", required = true)
    protected String instancefreetext4;

    /**
     * Gets the value of the instanceid property.
     *
     */
    public int getINSTANCEID() {
        // Returns 0 when the element was absent, since the field is a primitive.
        return instanceid;
    }

    /**
     * Sets the value of the instanceid property.
     *
     */
    public void setINSTANCEID(int value) {
        this.instanceid = value;
    }

    /**
     * Gets the value of the instanceidinproxy property.
     *
     */
    public int getINSTANCEIDINPROXY() {
        return instanceidinproxy;
    }

    /**
     * Sets the value of the instanceidinproxy property.
     *
     */
    public void setINSTANCEIDINPROXY(int value) {
        this.instanceidinproxy = value;
    }

    /**
     * Gets the value of the instancename property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getINSTANCENAME() {
        return instancename;
    }

    /**
     * Sets the value of the instancename property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setINSTANCENAME(String value) {
        this.instancename = value;
    }

    /**
     * Gets the value of the instanceservername property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getINSTANCESERVERNAME() {
        return instanceservername;
    }

    /**
     * Sets the value of the instanceservername property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setINSTANCESERVERNAME(String value) {
        this.instanceservername = value;
    }

    /**
     * Gets the value of the instanceserverid property.
     *
     */
    public int getINSTANCESERVERID() {
        return instanceserverid;
    }

    /**
     * Sets the value of the instanceserverid property.
     *
     */
    public void setINSTANCESERVERID(int value) {
        this.instanceserverid = value;
    }

    /**
     * Gets the value of the environmentslinks property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getENVIRONMENTSLINKS() {
        return environmentslinks;
    }

    /**
     * Sets the value of the environmentslinks property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setENVIRONMENTSLINKS(String value) {
        this.environmentslinks = value;
    }

    /**
     * Gets the value of the technologycode property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTECHNOLOGYCODE() {
        return technologycode;
    }

    /**
     * Sets the value of the technologycode property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setTECHNOLOGYCODE(String value) {
        this.technologycode = value;
    }

    /**
     * Gets the value of the technologyname property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTECHNOLOGYNAME() {
        return technologyname;
    }

    /**
     * Sets the value of the technologyname property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setTECHNOLOGYNAME(String value) {
        this.technologyname = value;
    }

    /**
     * Gets the value of the actionitems property.
     *
     */
    public short getACTIONITEMS() {
        return actionitems;
    }

    /**
     * Sets the value of the actionitems property.
     *
     */
    public void setACTIONITEMS(short value) {
        this.actionitems = value;
    }

    /**
     * Gets the value of the collectorservername property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCOLLECTORSERVERNAME() {
        return collectorservername;
    }

    /**
     * Sets the value of the collectorservername property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCOLLECTORSERVERNAME(String value) {
        this.collectorservername = value;
    }

    /**
     * Gets the value of the installations property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getINSTALLATIONS() {
        return installations;
    }

    /**
     * Sets the value of the installations property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setINSTALLATIONS(String value) {
        this.installations = value;
    }

    /**
     * Gets the value of the proxyid property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getPROXYID() {
        return proxyid;
    }

    /**
     * Sets the value of the proxyid property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setPROXYID(String value) {
        this.proxyid = value;
    }

    /**
     * Gets the value of the proxyname property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getPROXYNAME() {
        return proxyname;
    }

    /**
     * Sets the value of the proxyname property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setPROXYNAME(String value) {
        this.proxyname = value;
    }

    /**
     * Gets the value of the proxyguiurl property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getPROXYGUIURL() {
        return proxyguiurl;
    }

    /**
     * Sets the value of the proxyguiurl property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setPROXYGUIURL(String value) {
        this.proxyguiurl = value;
    }

    /**
     * Gets the value of the instancecriticality property.
     *
     */
    public int getINSTANCECRITICALITY() {
        return instancecriticality;
    }

    /**
     * Sets the value of the instancecriticality property.
     *
     */
    public void setINSTANCECRITICALITY(int value) {
        this.instancecriticality = value;
    }

    /**
     * Gets the value of the instancefreetext1 property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getINSTANCEFREETEXT1() {
        return instancefreetext1;
    }

    /**
     * Sets the value of the instancefreetext1 property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setINSTANCEFREETEXT1(String value) {
        this.instancefreetext1 = value;
    }

    /**
     * Gets the value of the instancefreetext2 property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getINSTANCEFREETEXT2() {
        return instancefreetext2;
    }

    /**
     * Sets the value of the instancefreetext2 property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setINSTANCEFREETEXT2(String value) {
        this.instancefreetext2 = value;
    }

    /**
     * Gets the value of the instancefreetext3 property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getINSTANCEFREETEXT3() {
        return instancefreetext3;
    }

    /**
     * Sets the value of the instancefreetext3 property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setINSTANCEFREETEXT3(String value) {
        this.instancefreetext3 = value;
    }

    /**
     * Gets the value of the instancefreetext4 property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getINSTANCEFREETEXT4() {
        return instancefreetext4;
    }

    /**
     * Sets the value of the instancefreetext4 property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setINSTANCEFREETEXT4(String value) {
        this.instancefreetext4 = value;
    }

}
