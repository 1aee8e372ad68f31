/*
 * Base type for a deferred action that is queued and later run by the action worker tasks. It
 * carries the action type, display text, and the instance, metric and server names. The first
 * constructor copies the type and text from an ActionDefinition. The second leaves both null, so a
 * subclass must set them itself. activate() is an empty hook here; subclasses such as
 * InstanceAction override it to do the real work.
 */
package com.sydalia.pulse.pulsefocal.logic;

/**
 * This class implements a generic deferred action to take, 
 * when triggered by an exception of the focal point
 */
public class Action
{
	public final static String MAIL         = "MAIL";
	public final static String PROGRAM      = "PF_PROGRAM";
	public final static String POINT_PROGRAM = "PP_PROGRAM";
	public final static String MESSAGE      = "MSGBOX";
	public final static String SNMP         = "SNMP";
	public final static String MOM          = "MOM";
	public final static String SCOM          = "SCOM";

	public static final String truncationString = "...[truncated because the message exceeded the maximum message length of 4000 characters.]";
	
	protected String m_actionType;
	protected String m_displayText;
	protected String m_instanceName;
	protected String m_metricName;
	protected String m_serverMachineName;
	
	public Action (ActionDefinition actionDef, 
                    String instanceName, 
                    String metricName,
                    String serverMachineName)
    {
        // actionDef must be non-null, because its getters are called directly here.
        m_actionType = actionDef.getActionType();
        m_displayText = actionDef.getDefinitionText();
        m_instanceName = instanceName;
        m_metricName = metricName;
        m_serverMachineName = serverMachineName;
    }
	
    /**
     * Type and display text stay null here; InstanceAction, for example, sets m_actionType to
     * POINT_PROGRAM after calling this chain.
     */
    public Action (String instanceName, 
            String metricName, 
            String serverMachineName)
    {
        m_instanceName = instanceName;
        m_metricName = metricName;
        m_serverMachineName = serverMachineName;
    }

	public String getActionType() {
		return m_actionType;
	}

	public void setActionType(String actionType) {
		this.m_actionType = actionType;
	}

	public String getDisplayText() {
		return m_displayText;
	}

	public void setDisplayText(String displayText) {
		this.m_displayText = displayText;
	}

	public String getInstanceName() {
		return m_instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.m_instanceName = instanceName;
	}
	
	public void setMetricName(String metricName) {
	    m_metricName = metricName;
	}
	public String getMetricName() {
	    return m_metricName;
	}
	/**
	 * @return Returns the serverMachineName.
	 */
	public String getServerMachineName() {
		return m_serverMachineName;
	}
	/**
	 * @param serverMachineName The serverMachineName to set.
	 */
	public void setServerMachineName(String serverMachineName) {
		this.m_serverMachineName = serverMachineName;
	}

    /**
     * Does nothing by default; ActionHandlerMTQTask calls this on every queued action, so a
     * subclass that does not override it has no effect when run.
     */
    public void activate() {
        
    }

}
