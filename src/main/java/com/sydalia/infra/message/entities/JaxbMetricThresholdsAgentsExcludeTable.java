package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The rows are written first, followed by the two exclude lists as single text elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "agentsMetricExcludeTable", namespace = "updateMetricThresholdsAgentsSettings", propOrder = {
        "rows",
        "serverExcludeList",
        "instanceExcludeList"
})
public class JaxbMetricThresholdsAgentsExcludeTable
        implements MessageObjectInterface {

    // The rows field holds a JaxbRowset and is not created lazily. getRows returns null until it
    // is set.
    @XmlElement(required = true)
    protected JaxbRowset rows;
    // The server and instance exclude lists are each a single string rather than a collection. Any
    // splitting into separate entries happens outside this class.
    @XmlElement(name = "server-exclude-list", required = true)
    protected String serverExcludeList;
    @XmlElement(name = "instance-exclude-list", required = true)
    protected String instanceExcludeList;

    /**
     * Gets the value of the rows property.
     *
     * @return possible object is
     * {@link JaxbRowset }
     */
    public JaxbRowset getRows() {
        return rows;
    }

    /**
     * Sets the value of the rows property.
     *
     * @param value allowed object is
     *              {@link JaxbRowset }
     */
    public void setRows(JaxbRowset value) {
        this.rows = value;
    }

    /**
     * Gets the value of the serverExcludeList property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getServerExcludeList() {
        return serverExcludeList;
    }

    /**
     * Sets the value of the serverExcludeList property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setServerExcludeList(String value) {
        this.serverExcludeList = value;
    }

    /**
     * Gets the value of the instanceExcludeList property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getInstanceExcludeList() {
        return instanceExcludeList;
    }

    /**
     * Sets the value of the instanceExcludeList property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setInstanceExcludeList(String value) {
        this.instanceExcludeList = value;
    }

}
