/*
 * Records one port claimed by one instance, flagged as web or not. It checks that claim against
 * another claim on the same port and throws a detailed error when they clash.
 */
package com.sydalia.insight.setup.components.types.ports;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class PortData
{
	private int m_port;
	private boolean m_isWeb;
	private int m_instanceId;

	public PortData(int port, boolean isWeb, int instanceId)
	{
		m_isWeb = isWeb;
		m_port = port;
		m_instanceId = instanceId;
	}

	public int getInstanceId()
	{
		return m_instanceId;
	}

	public void validate(PortData other) throws PssInternalException
	{
		// the same instance is using the port - not a problem
		if (m_instanceId == other.m_instanceId)
			return;

		// both users of the port are web ---> no problem
		if (m_isWeb && other.m_isWeb)
			return;

		// Reaching here means two different instances claim the port and at least one is non-web.
		// The other instance is loaded so that error 17549 can report the port with that
		// instance's name, server and technology.
		DbInstance instance = DbInstance.loadById(other.getInstanceId(), true);

		InfraException ir = new InfraException(null, "ports collision");
		ir.setErrorNumber(17549);
		ir.setParameter("port", m_port);
		ir.setParameter("instance-name", instance.getName());
		ir.setParameter("instance-server", instance.getServer().getName());
		ir.setParameter("instance-technology", instance.getTechnologyCode());
		throw ir;
	}
}
