/*
 * Stand-in for www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.FailedAlert, part of the client of
 * the MOM 2005 Connector Framework web service (a generated client that no Maven registry
 * serves). This is a stand-in, not the original: it has no SOAP bindings, so every web-service
 * operation fails with a RemoteException.
 */
package www.microsoft.com.EnterpriseManagement.Mom.Connector.V2;

/**
 * An alert that the MOM server did not insert, with the reason.
 */
public class FailedAlert implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final AlertInsertError error;

    public FailedAlert(AlertInsertError error) {
        this.error = error;
    }

    public AlertInsertError getError() {
        return error;
    }
}
