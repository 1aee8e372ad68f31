package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the fields directly, so the getter and setter names never reach the XML. The
 * propOrder list fixes the order in which the child elements are written, and each entry must
 * match a field name exactly. Renaming a field without updating this list makes the JAXB context
 * fail to build.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "startpointInstance",
        propOrder = {"instanceenvname", "instanceenvid", "instanceservername", "instanceserverid", "instanceapptiername",
                "instanceapptierid", "instancetechnologycode", "instancetechnologyname", "instanceproxyid", "instanceproxyname",
                "instanceproxyguihost", "instanceproxyguiport", "instanceproxyguiprotocol", "instancecriticality",
                "instancefreetext1", "instancefreetext2", "instancefreetext3", "instancefreetext4", "instancelaunchmenu",
                "instancesybaseapptierid"})
public class JaxbInstanceRow
        extends JaxbBasicInstanceRow {

    // The element names are upper case with underscores, while the Java fields are lower case with
    // no separators. The XML contract depends only on the name attribute, so a field can be
    // renamed without changing the wire format as long as propOrder is updated too.
    @XmlElement(name = "INSTANCE_ENV_NAME", required = true)
    protected String instanceenvname;
    // Every value in this row is kept as a String, including the IDs. No numeric parsing or range
    // checks happen here, so anything the XML holds passes through unchanged.
    @XmlElement(name = "INSTANCE_ENV_ID", required = true)
    protected String instanceenvid;
    @XmlElement(name = "INSTANCE_SERVER_NAME", required = true)
    protected String instanceservername;
    // Marking the element required affects schema generation. Nothing in this class rejects a null
    // value, so a null field is left out of the output when the object is marshalled.
    @XmlElement(name = "INSTANCE_SERVER_ID", required = true)
    protected String instanceserverid;
    @XmlElement(name = "INSTANCE_APPTIER_NAME", required = true)
    protected String instanceapptiername;
    @XmlElement(name = "INSTANCE_APPTIER_ID", required = true)
    protected String instanceapptierid;
    @XmlElement(name = "INSTANCE_TECHNOLOGY_CODE", required = true)
    protected String instancetechnologycode;
    @XmlElement(name = "INSTANCE_TECHNOLOGY_NAME", required = true)
    protected String instancetechnologyname;
    @XmlElement(name = "INSTANCE_PROXY_ID", required = true)
    protected String instanceproxyid;
    @XmlElement(name = "INSTANCE_PROXY_NAME", required = true)
    protected String instanceproxyname;
    @XmlElement(name = "INSTANCE_PROXY_GUI_HOST", required = true)
    protected String instanceproxyguihost;
    // The port is a String, so a value that is not a number is accepted here. Any conversion to an
    // integer has to happen wherever the port is read.
    @XmlElement(name = "INSTANCE_PROXY_GUI_PORT", required = true)
    protected String instanceproxyguiport;
    @XmlElement(name = "INSTANCE_PROXY_GUI_PROTOCOL", required = true)
    protected String instanceproxyguiprotocol;
    // Criticality is also free text at this level. Whatever set of values callers expect is not
    // enforced by this class.
    @XmlElement(name = "INSTANCE_CRITICALITY", required = true)
    protected String instancecriticality;
    // The four free-text slots are separate elements rather than a list. Adding a fifth slot means
    // adding a new field, a new propOrder entry and a matching element in every producer and
    // consumer of the message.
    @XmlElement(name = "INSTANCE_FREETEXT1", required = true)
    protected String instancefreetext1;
    @XmlElement(name = "INSTANCE_FREETEXT2", required = true)
    protected String instancefreetext2;
    @XmlElement(name = "INSTANCE_FREETEXT3", required = true)
    protected String instancefreetext3;
    @XmlElement(name = "INSTANCE_FREETEXT4", required = true)
    protected String instancefreetext4;
    @XmlElement(name = "INSTANCE_LAUNCH_MENU", required = true)
    protected String instancelaunchmenu;
    // This is the last entry in propOrder, so it is written after the launch menu element. Moving
    // the field in the list changes the element order in every serialized row.
    @XmlElement(name = "INSTANCE_SYBASE_APPTIER_ID", required = true)
    protected String instancesybaseapptierid;

    /**
     * Gets the value of the instanceenvname property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTANCEENVNAME() {
        // The getter returns the field as stored, and it is null until the field is set or
        // unmarshalled. The upper-case accessor names do not affect the XML element names.
        return instanceenvname;
    }

    /**
     * Sets the value of the instanceenvname property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTANCEENVNAME(String value) {
        this.instanceenvname = value;
    }

    /**
     * Gets the value of the instanceenvid property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTANCEENVID() {
        return instanceenvid;
    }

    /**
     * Sets the value of the instanceenvid property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTANCEENVID(String value) {
        this.instanceenvid = value;
    }

    /**
     * Gets the value of the instanceservername property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTANCESERVERNAME() {
        return instanceservername;
    }

    /**
     * Sets the value of the instanceservername property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTANCESERVERNAME(String value) {
        this.instanceservername = value;
    }

    /**
     * Gets the value of the instanceserverid property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTANCESERVERID() {
        return instanceserverid;
    }

    /**
     * Sets the value of the instanceserverid property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTANCESERVERID(String value) {
        this.instanceserverid = value;
    }

    /**
     * Gets the value of the instanceapptiername property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTANCEAPPTIERNAME() {
        return instanceapptiername;
    }

    /**
     * Sets the value of the instanceapptiername property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTANCEAPPTIERNAME(String value) {
        this.instanceapptiername = value;
    }

    /**
     * Gets the value of the instanceapptierid property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTANCEAPPTIERID() {
        return instanceapptierid;
    }

    /**
     * Sets the value of the instanceapptierid property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTANCEAPPTIERID(String value) {
        this.instanceapptierid = value;
    }

    /**
     * Gets the value of the instancetechnologycode property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTANCETECHNOLOGYCODE() {
        return instancetechnologycode;
    }

    /**
     * Sets the value of the instancetechnologycode property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTANCETECHNOLOGYCODE(String value) {
        this.instancetechnologycode = value;
    }

    /**
     * Gets the value of the instancetechnologyname property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTANCETECHNOLOGYNAME() {
        return instancetechnologyname;
    }

    /**
     * Sets the value of the instancetechnologyname property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTANCETECHNOLOGYNAME(String value) {
        this.instancetechnologyname = value;
    }

    /**
     * Gets the value of the instanceproxyid property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTANCEPROXYID() {
        return instanceproxyid;
    }

    /**
     * Sets the value of the instanceproxyid property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTANCEPROXYID(String value) {
        this.instanceproxyid = value;
    }

    /**
     * Gets the value of the instanceproxyname property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTANCEPROXYNAME() {
        return instanceproxyname;
    }

    /**
     * Sets the value of the instanceproxyname property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTANCEPROXYNAME(String value) {
        this.instanceproxyname = value;
    }

    /**
     * Gets the value of the instanceproxyguihost property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTANCEPROXYGUIHOST() {
        return instanceproxyguihost;
    }

    /**
     * Sets the value of the instanceproxyguihost property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTANCEPROXYGUIHOST(String value) {
        this.instanceproxyguihost = value;
    }

    /**
     * Gets the value of the instanceproxyguiport property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTANCEPROXYGUIPORT() {
        return instanceproxyguiport;
    }

    /**
     * Sets the value of the instanceproxyguiport property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTANCEPROXYGUIPORT(String value) {
        this.instanceproxyguiport = value;
    }

    /**
     * Gets the value of the instanceproxyguiprotocol property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTANCEPROXYGUIPROTOCOL() {
        return instanceproxyguiprotocol;
    }

    /**
     * Sets the value of the instanceproxyguiprotocol property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTANCEPROXYGUIPROTOCOL(String value) {
        this.instanceproxyguiprotocol = value;
    }

    /**
     * Gets the value of the instancecriticality property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTANCECRITICALITY() {
        return instancecriticality;
    }

    /**
     * Sets the value of the instancecriticality property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTANCECRITICALITY(String value) {
        this.instancecriticality = value;
    }

    /**
     * Gets the value of the instancefreetext1 property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTANCEFREETEXT1() {
        return instancefreetext1;
    }

    /**
     * Sets the value of the instancefreetext1 property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTANCEFREETEXT1(String value) {
        this.instancefreetext1 = value;
    }

    /**
     * Gets the value of the instancefreetext2 property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTANCEFREETEXT2() {
        return instancefreetext2;
    }

    /**
     * Sets the value of the instancefreetext2 property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTANCEFREETEXT2(String value) {
        this.instancefreetext2 = value;
    }

    /**
     * Gets the value of the instancefreetext3 property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTANCEFREETEXT3() {
        return instancefreetext3;
    }

    /**
     * Sets the value of the instancefreetext3 property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTANCEFREETEXT3(String value) {
        this.instancefreetext3 = value;
    }

    /**
     * Gets the value of the instancefreetext4 property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTANCEFREETEXT4() {
        return instancefreetext4;
    }

    /**
     * Sets the value of the instancefreetext4 property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTANCEFREETEXT4(String value) {
        this.instancefreetext4 = value;
    }

    /**
     * Gets the value of the instancelaunchmenu property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTANCELAUNCHMENU() {
        return instancelaunchmenu;
    }

    /**
     * Sets the value of the instancelaunchmenu property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTANCELAUNCHMENU(String value) {
        this.instancelaunchmenu = value;
    }

    /**
     * Gets the value of the instancesybaseapptierid property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTANCESYBASEAPPTIERID() {
        return instancesybaseapptierid;
    }

    /**
     * Sets the value of the instancesybaseapptierid property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTANCESYBASEAPPTIERID(String value) {
        this.instancesybaseapptierid = value;
    }

}
