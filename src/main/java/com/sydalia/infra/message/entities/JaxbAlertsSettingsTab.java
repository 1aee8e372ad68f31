/*
 * Abstract JAXB base for the tabs of a settings update: each tab carries a name attribute, and the
 * classes listed in @XmlSeeAlso let a tab list, such as the one in JaxbAlertsTabRequest, marshal
 * and unmarshal as those concrete tab types.
 */
package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tab", namespace = "updateMetricSettings")
@XmlSeeAlso({
    // A new tab subclass must be listed here so that JAXB binds it along with this class.
    JaxbMetricSchedulingTab.class,
    JaxbMetricActivityTab.class,
    JaxbMetricThresholdsRegularTab.class,
    JaxbMetricThresholdsParentTab.class,
    JaxbMetricThresholdsFocalsTab.class,
    JaxbMetricThresholdsAgentsTab.class,
    JaxbMetricThresholdsLicensesTab.class,
    JaxbMetricActionsTab.class
})
public abstract class JaxbAlertsSettingsTab 
    implements MessageObjectInterface
{
    // With FIELD access this field, not the getter, is written as an XML attribute called "name".
    @XmlAttribute
    protected String name;
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
}
