/*
 * Stand-in for www.microsoft.com.EnterpriseManagement.Mom.Connector.V2.AlertInsert, part of the client of
 * the MOM 2005 Connector Framework web service (a generated client that no Maven registry
 * serves). This is a stand-in, not the original: it has no SOAP bindings, so every web-service
 * operation fails with a RemoteException.
 */
package www.microsoft.com.EnterpriseManagement.Mom.Connector.V2;

import java.util.Calendar;

import org.apache.axis.types.UnsignedByte;

/**
 * An alert to insert into MOM.
 */
public class AlertInsert implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String source;
    private String computerName;
    private String computerDomain;
    private String ownerName;
    private String customField1;
    private String ruleId;
    private Severity severity;
    private UnsignedByte resolutionState;
    private Calendar timeRaised;

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setComputerName(String computerName) {
        this.computerName = computerName;
    }

    public void setComputerDomain(String computerDomain) {
        this.computerDomain = computerDomain;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setCustomField1(String customField1) {
        this.customField1 = customField1;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public void setResolutionState(UnsignedByte resolutionState) {
        this.resolutionState = resolutionState;
    }

    public void setTimeRaised(Calendar timeRaised) {
        this.timeRaised = timeRaised;
    }
}
