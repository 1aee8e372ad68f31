/*
 * Holds the addressing data for one request: a message code, an optional message type, product and
 * installation codes, and a timeout. The shorter constructors all chain to the five-argument one
 * and fill in an empty message type and a 3600000 timeout. The product and installation codes are
 * joined with "/" for the alias and with "-" for the requestor id, and toString puts the message
 * code and "@" in front. After construction, only the message code can be changed.
 */
package com.sydalia.infra.main.core.dispatch;

import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;

import java.io.Serializable;

public class ClientRequestorParameters implements Serializable
{
    private static final long serialVersionUID = -8520201018614904557L;
    private String             m_messageCode;
    private String             m_messageType;
    private ProductCode        m_productCode;
    private InstallationCode   m_installationCode;
    /**
     * The value is kept exactly as given with no range check, so zero or negative values pass
     * through unchanged.
     */
    private int                m_requestTimeout;

    public ClientRequestorParameters(String messageCode, ProductCode productCode, InstallationCode installationCode, int requestTimeout)
    {
        // This stores an empty string rather than null, so getMessageType is non-null for objects
        // built this way.
        this(messageCode, "", productCode, installationCode, requestTimeout);
    }

    public ClientRequestorParameters(String messageCode, String messageType, ProductCode productCode, InstallationCode installationCode,
            int requestTimeout)
    {
        m_productCode = productCode;
        m_installationCode = installationCode;
        m_messageCode = messageCode;
        m_requestTimeout = requestTimeout;
        m_messageType = messageType;
    }

    public ClientRequestorParameters(String messageCode, ProductCode productCode, InstallationCode installationCode)
    {
        this(messageCode, productCode, installationCode, 3600000); // 3600000ms = 60m = 1h
    }

    public String getMessageCode()
    {
        return m_messageCode;
    }

    public void setMessageCode(String messageCode)
    {
        m_messageCode = messageCode;
    }

    public int getRequestTimeout()
    {
        return m_requestTimeout;
    }

    public ProductCode getProductCode()
    {
        return m_productCode;
    }

    public InstallationCode getInstallationCode()
    {
        return m_installationCode;
    }

    public String getAlias()
    {
        // Product code P1 and installation code I2 give "P1/I2". A null code object throws
        // NullPointerException.
        return m_productCode.getCode() + "/" + m_installationCode.getCode();
    }

    public String toString()
    {
        return m_messageCode + "@" + m_productCode.getCode() + "/" + m_installationCode.getCode();
    }

    public String getClientRequestorId()
    {
        // P1 and I2 give "P1-I2". ProxyRequestQueueFactory puts the proxy id in front of this to
        // key its queues and backup file names, so changing this format breaks matching with
        // existing backups.
        return getProductCode().getCode() + "-" + getInstallationCode().getCode();
    }

    /**
     * @return the m_messageType
     */
    public String getMessageType()
    {
        return m_messageType;
    }
}
