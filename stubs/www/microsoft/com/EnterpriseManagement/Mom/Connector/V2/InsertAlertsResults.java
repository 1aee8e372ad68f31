/*
 * Stand-in for www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.InsertAlertsResults, part of the client of
 * the MOM 2005 Connector Framework web service (a generated client that no Maven registry
 * serves). This is a stand-in, not the original: it has no SOAP bindings, so every web-service
 * operation fails with a RemoteException.
 */
package www.microsoft.com.EnterpriseManagement.Mom.Connector.V2;

/**
 * The answer to an alert insertion: the alerts that were not inserted.
 */
public class InsertAlertsResults implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final FailedAlert[] failedAlerts;

    public InsertAlertsResults(FailedAlert[] failedAlerts) {
        this.failedAlerts = failedAlerts;
    }

    public FailedAlert[] getFailedAlerts() {
        return failedAlerts;
    }
}
