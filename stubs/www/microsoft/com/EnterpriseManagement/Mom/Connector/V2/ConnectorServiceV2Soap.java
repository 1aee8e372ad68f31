/*
 * Stand-in for www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.ConnectorServiceV2Soap, part of the client of
 * the MOM 2005 Connector Framework web service (a generated client that no Maven registry
 * serves). This is a stand-in, not the original: it has no SOAP bindings, so every web-service
 * operation fails with a RemoteException.
 */
package www.microsoft.com.EnterpriseManagement.Mom.Connector.V2;

import java.rmi.RemoteException;

/**
 * The operations of the MOM Connector Framework web service.
 */
public interface ConnectorServiceV2Soap extends java.rmi.Remote {

    /** Registers a connector and returns its GUID. */
    String setup(ForwardeeInfo forwardeeInfo) throws RemoteException;

    /** Starts forwarding of the given alert resolution states to the connector. */
    void initialize(String connectorId, String[] resolutionStates) throws RemoteException;

    /** Stops forwarding of the given alert resolution states to the connector. */
    void uninitialize(String connectorId, String[] resolutionStates) throws RemoteException;

    /** Removes the connector registration. */
    void cleanup(String connectorId) throws RemoteException;

    /** Inserts alerts in the name of the connector. */
    InsertAlertsResults insertAlerts(String connectorId, AlertInsert[] alerts) throws RemoteException;
}
