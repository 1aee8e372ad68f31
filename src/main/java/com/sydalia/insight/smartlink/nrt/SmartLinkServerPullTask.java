/*
 * Per-server smart-link pull task that builds the standard pull request through ServerPullTask.
 * When the owning SmartLinkServersPullTask has both a start slice and a slice count, it appends
 * them as time-slice and slices-amount elements. The values are read from the owner each time a
 * request is built.
 */
package com.sydalia.insight.smartlink.nrt;

import com.sydalia.infra.sts.core.i3fp.DeleteManager;
import com.sydalia.infra.sts.core.i3fp.ServerPullTask;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class SmartLinkServerPullTask extends ServerPullTask
{

	private SmartLinkServersPullTask m_servers;

	public SmartLinkServerPullTask(String serverName, SmartLinkServersPullTask servers) throws PssInternalException
	{
		super(serverName, "ST", servers);
		m_servers = servers;
	}

	@Override
	protected Element getRequestData(DeleteManager deleteManager, boolean useCompression) throws PssInternalException
	{
		Element parent = super.getRequestData(deleteManager, useCompression);

		// Both values must be set; if either is null, neither element is added and the base
		// request is sent unchanged.
		if (m_servers.getPullStartSlice() != null && m_servers.getPullSlicesAmount() != null)
		{
			parent.addContent(new Element("time-slice").setText(m_servers.getPullStartSlice().toString()));
			parent.addContent(new Element("slices-amount").setText(m_servers.getPullSlicesAmount().toString()));
		}

		return parent;
	}

}
