/*
 * Stand-in for www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.Severity, part of the client of
 * the MOM 2005 Connector Framework web service (a generated client that no Maven registry
 * serves). This is a stand-in, not the original: it has no SOAP bindings, so every web-service
 * operation fails with a RemoteException.
 */
package www.microsoft.com.EnterpriseManagement.Mom.Connector.V2;

/**
 * Severity of a MOM alert.
 */
public enum Severity {
    Success, Information, Warning, Error, CriticalError, ServiceUnavailable, Unknown;

    /**
     * The severity of that name; IllegalArgumentException for any other name.
     */
    public static Severity fromValue(String value) {
        return valueOf(value);
    }
}
