/*
 * Stand-in for www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.ConnectorServiceV2Locator, part of the client of
 * the MOM 2005 Connector Framework web service (a generated client that no Maven registry
 * serves). This is a stand-in, not the original: it has no SOAP bindings, so every web-service
 * operation fails with a RemoteException.
 */
package www.microsoft.com.EnterpriseManagement.Mom.Connector.V2;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * Locates the MOM Connector Framework web service.
 */
public class ConnectorServiceV2Locator extends org.apache.axis.client.Service implements ConnectorServiceV2 {

    private static final long serialVersionUID = 1L;

    private final String m_address;

    /**
     * @param address the address of the service, e.g. http://server:1271/connectorserviceV2.asmx
     */
    public ConnectorServiceV2Locator(String address) {
        m_address = address;
    }

    public ConnectorServiceV2Soap getConnectorServiceV2Soap(URL portAddress) throws ServiceException {
        if (portAddress == null) {
            throw new ServiceException("No address given for the MOM connector service " + m_address);
        }
        return new ConnectorServiceV2SoapStub(portAddress, this);
    }
}
