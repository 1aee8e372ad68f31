/*
 * Stand-in for www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.ConnectorServiceV2, part of the client of
 * the MOM 2005 Connector Framework web service (a generated client that no Maven registry
 * serves). This is a stand-in, not the original: it has no SOAP bindings, so every web-service
 * operation fails with a RemoteException.
 */
package www.microsoft.com.EnterpriseManagement.Mom.Connector.V2;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * The MOM Connector Framework web service.
 */
public interface ConnectorServiceV2 extends javax.xml.rpc.Service {

    /** A proxy of the service at the given address. */
    ConnectorServiceV2Soap getConnectorServiceV2Soap(URL portAddress) throws ServiceException;
}
