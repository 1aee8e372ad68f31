package com.sydalia.shared.util.informer;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.exception.PssInternalRuntimeException;
import com.sydalia.shared.util.xml.XmlPrinter;

import org.jdom.Element;

/**
 * This class represents a channel between PSS and any other source product.
 */
public class InformerParameters
{
    public static final String WORK_MODE = "work-mode";
    public static final String FREE_PARAMETERS = "free-parameters";
    public static final String PROXY_ID = "proxy-id";

    /**
     * Source product code
     */
    private String m_srcProductCode;

    /**
     * Source installation code
     */
    private String m_srcInstallationCode;

    /**
     * Source technology code
     */
    private String m_srcTechnologyCode;

    /**
     * The destination instance name on PSS side
     */
    private String m_destInstanceName;

    /**
     * The destination server name on PSS side
     */
    private String m_destServerName;

    /**
     * The destination environment name on PSS side
     */
    private String m_destEnvironmentName;

    /**
     * The destination technology code on PSS side
     */
    private String m_destTechnologyCode;

    /**
     * The work mode. Is manual or automation.
     */
    private String m_workMode;

    
    /**
     * The proxy id.
     */
    private Integer m_proxyId;
    /**
     * True if its an upgrade of database and False if it is installation.
     */
    private boolean m_isUpgrade;

    /**
     * if true, then the adapter action (configure ...) will be planned.
     * otherwise it is optional.
     */
    private boolean m_isPlanned;
    
    private Element m_freeParameters;

    private boolean m_suppressError;

    private boolean m_isSynchronized;

    /**
     * The time out; a negative value is replaced by the default
     */
    private int m_timeOut;

    private static final int DEFAULT_TIME_OUT = 60000;

    /**
     * Constructor
     * 
     * @param srcProductCode
     *        source product code
     * @param srcInstallationCode
     *        source installation code
     * @param srcTechnologyCode
     *        source technology code
     * @param proxyId - the proxy id for pss
     * @param workMode
     *        manual/automation
     */
    public InformerParameters(String srcProductCode,
                              String srcInstallationCode,
                              String srcTechnologyCode,
                              Integer proxyId,
                              String workMode)
    {
        // Leaves every destination field null; toXml then writes those elements with no text
        // rather than omitting them.
        this(srcProductCode, srcInstallationCode, srcTechnologyCode, null, null, null, null, proxyId, workMode);
    }

    /**
     * Constructor
     * 
     * @param srcProductCode
     *        source product code
     * @param srcInstallationCode
     *        source installation code
     * @param srcTechnologyCode
     *        source technology code
     * @param destInstanceName
     *        The destination instance name on PSS side
     * @param destServerName
     *        The destination server name on PSS side
     * @param destEnvironmentName
     *        The destination environment name on PSS side
     * @param proxyId
     *        The proxy id
     * @param workMode
     *        manual/automation
     */
    public InformerParameters(String srcProductCode,
                              String srcInstallationCode,
                              String srcTechnologyCode,
                              String destInstanceName,
                              String destServerName,
                              String destEnvironmentName,
                              Integer proxyId,
                              String workMode)
    {
        // Passes null for the destination technology code only, so dest-technology-code is emitted
        // empty.
        this(srcProductCode, srcInstallationCode, srcTechnologyCode, destInstanceName, destServerName, destEnvironmentName, null, proxyId, workMode);
    }

    /**
     * Constructor
     * 
     * @param srcProductCode
     *        source product code
     * @param srcInstallationCode
     *        source installation code
     * @param srcTechnologyCode
     *        source technology code
     * @param destInstanceName
     *        The destination instance name on PSS side
     * @param destServerName
     *        The destination server name on PSS side
     * @param destEnvironmentName
     *        The destination environment name on PSS side
     * @param destTechnologyCode
     *        The destination technology code on PSS side
     * @param proxyId - the proxy id for pss
     * @param workMode
     *        manual/automation
     */
    public InformerParameters(String srcProductCode,
                              String srcInstallationCode,
                              String srcTechnologyCode,
                              String destInstanceName,
                              String destServerName,
                              String destEnvironmentName,
                              String destTechnologyCode,
                              Integer proxyId,
                              String workMode)
    {
        // Starts with upgrade and planned off, errors suppressed, asynchronous, an empty
        // free-parameters element and the default time-out of 60000.
        m_srcProductCode = srcProductCode;
        m_srcInstallationCode = srcInstallationCode;
        m_srcTechnologyCode = srcTechnologyCode;
        m_destInstanceName = destInstanceName;
        m_destServerName = destServerName;
        m_destEnvironmentName = destEnvironmentName;
        m_destTechnologyCode = destTechnologyCode;
        m_proxyId = proxyId;
        m_workMode = workMode;
        m_isUpgrade = false;
        m_isPlanned = false;
        m_freeParameters = new Element(FREE_PARAMETERS);
        m_suppressError = true;
        m_isSynchronized = false;
        m_timeOut = DEFAULT_TIME_OUT;
    }

    /**
     * Builds the request element in a fixed child order. Product code, installation code and work
     * mode must be non-empty, or an InfraException is thrown.
     */
    protected Element toXml() throws PssInternalException
    {

        Element request = new Element("request");

        request.addContent(getMandatoryElementField("product-code", m_srcProductCode));
        request.addContent(getMandatoryElementField("installation-code", m_srcInstallationCode));
        request.addContent(new Element("technology-code").setText(m_srcTechnologyCode));
        request.addContent(new Element("instance-name").setText(m_destInstanceName));
        request.addContent(new Element("server-name").setText(m_destServerName));
        request.addContent(new Element("environment-name").setText(m_destEnvironmentName));
        request.addContent(new Element("dest-technology-code").setText(m_destTechnologyCode));

        // A null proxy id is filled from the first loaded proxy and stored back in the field.
        // After the first call the object keeps that id, so later calls and equals() compare the
        // resolved value.
        if(m_proxyId == null)
        {
            m_proxyId = (DbProxy.loadFirst().getId());
        }

        request.addContent(new Element(PROXY_ID).setText(Integer.toString(m_proxyId.intValue())));
        request.addContent(getMandatoryElementField(WORK_MODE, m_workMode));
        request.addContent(getBooleanToIntElementField("is-upgrade", m_isUpgrade));
        request.addContent(getBooleanToIntElementField("is-planned", m_isPlanned));
        // Adds a clone because a JDOM element can have only one parent. Adding m_freeParameters
        // itself would fail on a second toXml call.
        request.addContent((Element)m_freeParameters.clone());
        request.addContent(getBooleanElementField("suppress-error", m_suppressError));
        request.addContent(getBooleanElementField("is-synchronized", m_isSynchronized));
        // A negative stored time-out is written as 60000, but the field keeps its negative value.
        request.addContent(getTimeOutElementField("time-out", m_timeOut));

        return request;
    }

    /**
     * Rejects both null and "" for required fields; whitespace-only values pass.
     */
    private Element getMandatoryElementField(String elmName, String elmValue) throws PssInternalException
    {
        if((elmValue == null) || (elmValue.equals("")))
        {
            throw new InfraException(null, elmName + " value is mandatory.");
        }
        return new Element(elmName).setText(elmValue);
    }

    private Element getTimeOutElementField(String elmName, int elmValue) throws PssInternalException
    {
        if(elmValue < 0)
        {
            elmValue = DEFAULT_TIME_OUT;
        }
        return new Element(elmName).setText(String.valueOf(elmValue));
    }

    private Element getBooleanElementField(String elmName, boolean elmValue) throws PssInternalException
    {

        return new Element(elmName).setText(Boolean.toString(elmValue));
    }

    /**
     * Writes is-upgrade and is-planned as 1 or 0, unlike the other flags, which are written as
     * true or false.
     */
    private Element getBooleanToIntElementField(String elmName, boolean elmValue) throws PssInternalException
    {
        String value = "0";
        if(elmValue)
        {
            value = "1";
        }
        return new Element(elmName).setText(value);
    }

    /**
     * @param isPlanned
     *        the m_isPlanned to set
     */
    public void setPlanned(boolean isPlanned)
    {
        this.m_isPlanned = isPlanned;
    }

    /**
     * @param isUpgrade
     *        the m_isUpgrade to set
     */
    public void setUpgrade(boolean isUpgrade)
    {
        this.m_isUpgrade = isUpgrade;
    }

    /**
     * Each call appends a child, so repeating a name gives duplicate elements rather than
     * replacing the earlier one.
     */
    public void addFreeParameter(String name,
                                 String value)
    {
        m_freeParameters.addContent(new Element(name).setText(value));
    }

    public void addFreeParameter(String name,
                                 boolean value)
    {
        this.addFreeParameter(name, Boolean.toString(value));
    }

    public void addFreeParameter(String name,
                                 int value)
    {
        this.addFreeParameter(name, Integer.toString(value));
    }

    /**
     * Any int is accepted here; negative values are only replaced by the default when serialized.
     */
    public void setTimeOut(int timeOut)
    {
        m_timeOut = timeOut;
    }

    public void setSuppressError(boolean suppressError)
    {
        m_suppressError = suppressError;
    }

    public void setSynchronized(boolean isSynchronized)
    {
        m_isSynchronized = isSynchronized;
    }

    public void setWorkMode(String workMode)
    {
        m_workMode = workMode;
    }

    @Override
    public boolean equals(Object object)
    {
        if(!(object instanceof InformerParameters))
        {
            return false;
        }
        // Calls the typed overload below, so equality is decided by the serialized XML.
        return (equals((InformerParameters)object));
    }

    /**
     * Serializes through toXml, so it can resolve and store the proxy id. It throws a runtime
     * exception when a mandatory field is missing.
     */
    @Override
    public String toString()
    {
        try
        {
            return new XmlPrinter(this.toXml()).toString();
        }
        catch(PssInternalException e)
        {
            throw new PssInternalRuntimeException(e, "internal error");
        }
    }

    /**
     * Two objects are equal when their XML text matches, which includes free-parameter order. A
     * null argument throws NullPointerException.
     */
    public boolean equals(InformerParameters other)
    {
        return (toString().equals(other.toString()));
    }

    @Override
    public int hashCode()
    {
        // Hashes the same XML text that equals compares, which keeps hashCode consistent with
        // equals.
        return toString().hashCode();
    }
}
