/*
 * Stand-in for www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.ForwardeeInfo, part of the client of
 * the MOM 2005 Connector Framework web service (a generated client that no Maven registry
 * serves). This is a stand-in, not the original: it has no SOAP bindings, so every web-service
 * operation fails with a RemoteException.
 */
package www.microsoft.com.EnterpriseManagement.Mom.Connector.V2;

/**
 * Describes the product that registers with the MOM server to forward alerts.
 */
public class ForwardeeInfo implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String forwardeeName;

    public void setForwardeeName(String forwardeeName) {
        this.forwardeeName = forwardeeName;
    }
}
