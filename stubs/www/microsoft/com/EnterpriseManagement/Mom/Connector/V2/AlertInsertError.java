/*
 * Stand-in for www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.AlertInsertError, part of the client of
 * the MOM 2005 Connector Framework web service (a generated client that no Maven registry
 * serves). This is a stand-in, not the original: it has no SOAP bindings, so every web-service
 * operation fails with a RemoteException.
 */
package www.microsoft.com.EnterpriseManagement.Mom.Connector.V2;

/**
 * Why the MOM server refused to insert an alert.
 */
public enum AlertInsertError {
    InvalidComponent, InvalidRuleId, InvalidServerRole
}
