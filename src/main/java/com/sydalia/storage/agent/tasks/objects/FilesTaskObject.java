/*
 * Carries an instance id plus the host and id copied out of an instance row when the object is
 * built. Only host and id can be replaced later, through their setters.
 */
package com.sydalia.storage.agent.tasks.objects;

import com.sydalia.storage.agent.adaptors.DBRsponse.InstanceRow;
import com.sydalia.storage.agent.repository.objects.InstanceId;

import java.io.Serializable;

public class FilesTaskObject extends BasicTaskObject implements Serializable
{
	/**
	 * Fixed version number, so serialized objects stay readable across builds as long as the
	 * fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private InstanceId instanceId;
	private String host;
	private String id;	
	
	/**
	 * Reads only host and id from the row and keeps no reference to it, so a null row throws
	 * NullPointerException here.
	 */
	public FilesTaskObject(InstanceId instanceId, InstanceRow instanceRow)
	{
		this.instanceId = instanceId;
		this.setHost(instanceRow.getHost());
		this.setId(instanceRow.getId());
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}
	
	public InstanceId getInstanceId()
	{
		return instanceId;
	}

	@Override
	public String toString()
	{
		StringBuffer s = new StringBuffer();
		s.append("FileTaskObject[");
		s.append(" InstanceId = ").append(this.instanceId);
		s.append(" Host = ").append(this.host);
		s.append(" Id = ").append(this.id);
		s.append("]");
		return s.toString();
	}
}
