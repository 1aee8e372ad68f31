/*
 * Holds one agent's availability record: the constructor sets instance id, proxy id, agent name
 * and status, while the timestamps, the connection and the five classification strings stay null
 * until other code assigns them.
 */
package com.sydalia.pw.agents;

import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;
import java.sql.Timestamp;

/**
 * Class that designated to registry Agent availability on demand 
 */
public class AgentAvailability
{
	/**
	 * One logger is shared by all instances and is created when the class loads.
	 */
	protected static Logger 		m_logger = LogService.loadLogger("com.sydalia.pw.summary",null,"PW", "FP",null,null,false, null, InstanceServersController.getInstance());
    protected Timestamp  			m_Timestamp = null;
    protected Timestamp				m_ReceivedTimestamp = null;
    protected Connection 			m_con = null;
    public long 					m_instanceId = 0;
    public long 					m_proxyId = 0;
	public String				    m_agentName = null;
    public int 						m_agentStatus = 0;
    protected String				m_classification1 = null;
	protected String				m_classification2 = null;
	protected String				m_classification3 = null;
	protected String				m_classification4 = null;
	protected String				m_classification5 = null;

	public AgentAvailability(long _instance_id,long _proxy_id,String _agent_name,int _status) 
	{
		m_instanceId = _instance_id;
        m_proxyId = _proxy_id;
		m_agentName = _agent_name;
		m_agentStatus = _status;
	}                
}
