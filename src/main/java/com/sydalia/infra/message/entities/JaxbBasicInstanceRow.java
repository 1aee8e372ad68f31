package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * The subclasses listed in XmlSeeAlso inherit these three elements, written first in the order
 * given here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "basicInstance", propOrder = {
    "instanceid",
    "instanceidinproxy",
    "instancename"
})
@XmlSeeAlso({
    JaxbInstanceRow.class,
    JaxbAlertsInstanceRow.class
})
public class JaxbBasicInstanceRow
    extends JaxbRow 
{

    @XmlElement(name = "INSTANCE_ID", required = true)
    protected String instanceid;
    // Carries the instance id as seen by the proxy, which is a separate value from the instance
    // id; both are kept as Strings.
    @XmlElement(name = "INSTANCE_ID_IN_PROXY", required = true)
    protected String instanceidinproxy;
    @XmlElement(name = "INSTANCE_NAME", required = true)
    protected String instancename;

    /**
     * Gets the value of the instanceid property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getINSTANCEID() {
        return instanceid;
    }

    /**
     * Sets the value of the instanceid property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setINSTANCEID(String value) {
        this.instanceid = value;
    }

    /**
     * Gets the value of the instanceidinproxy property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getINSTANCEIDINPROXY() {
        return instanceidinproxy;
    }

    /**
     * Sets the value of the instanceidinproxy property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setINSTANCEIDINPROXY(String value) {
        this.instanceidinproxy = value;
    }

    /**
     * Gets the value of the instancename property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getINSTANCENAME() {
        return instancename;
    }

    /**
     * Sets the value of the instancename property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setINSTANCENAME(String value) {
        this.instancename = value;
    }

}
