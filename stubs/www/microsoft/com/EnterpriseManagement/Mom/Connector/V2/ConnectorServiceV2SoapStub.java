/*
 * Stand-in for www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.ConnectorServiceV2SoapStub, part of the client of
 * the MOM 2005 Connector Framework web service (a generated client that no Maven registry
 * serves). This is a stand-in, not the original: it has no SOAP bindings, so every web-service
 * operation fails with a RemoteException.
 */
package www.microsoft.com.EnterpriseManagement.Mom.Connector.V2;

import java.net.URL;
import java.rmi.RemoteException;

/**
 * Proxy of the MOM Connector Framework web service at one address. The Axis stub keeps the user
 * name, password and timeout; the operations cannot be carried out by this stand-in and fail
 * with a RemoteException naming the operation and the address.
 */
public class ConnectorServiceV2SoapStub extends org.apache.axis.client.Stub implements ConnectorServiceV2Soap {

    public ConnectorServiceV2SoapStub(URL endpoint, javax.xml.rpc.Service service) {
        this.cachedEndpoint = endpoint;
        this.service = service;
    }

    private RemoteException unavailable(String operation) {
        return new RemoteException("MOM connector operation " + operation + " at " + cachedEndpoint
            + " cannot be called: this build has no SOAP client for the MOM Connector Framework");
    }

    public String setup(ForwardeeInfo forwardeeInfo) throws RemoteException {
        throw unavailable("Setup");
    }

    public void initialize(String connectorId, String[] resolutionStates) throws RemoteException {
        throw unavailable("Initialize");
    }

    public void uninitialize(String connectorId, String[] resolutionStates) throws RemoteException {
        throw unavailable("Uninitialize");
    }

    public void cleanup(String connectorId) throws RemoteException {
        throw unavailable("Cleanup");
    }

    public InsertAlertsResults insertAlerts(String connectorId, AlertInsert[] alerts) throws RemoteException {
        throw unavailable("InsertAlerts");
    }
}
