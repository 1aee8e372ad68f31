package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A single-column row type; the name "row" is shared with other row classes and kept apart only by
 * its namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "alertsProxyNameFilter", propOrder = {
    "instanceproxyname"
})
public class JaxbAlertsProxyNameFilter
    extends JaxbRow 
{

    // Nullable despite required, since JAXB does not enforce required when reading.
    @XmlElement(name = "INSTANCE_PROXY_NAME", required = true)
    protected String instanceproxyname;

    /**
     * Gets the value of the instanceproxyname property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getINSTANCEPROXYNAME() {
        return instanceproxyname;
    }

    /**
     * Sets the value of the instanceproxyname property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setINSTANCEPROXYNAME(String value) {
        this.instanceproxyname = value;
    }

}
