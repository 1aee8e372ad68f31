package com.sydalia.infra.thin.core.client;

import com.sydalia.infra.thin.ThinConsts;
import com.sydalia.infra.thin.core.client.log.ThinClientLoggerInfra;
import com.sydalia.infra.thin.core.data.ThinDataElement;
import com.sydalia.infra.thin.core.data.ThinTablesManager;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.jackson.JacksonUtil;
import com.sydalia.shared.util.string.StringUtil;
import com.sydalia.shared.util.thin.InterfaceThinDataElement;
import com.sydalia.shared.util.thin.InterfaceThinProducer;
import com.sydalia.shared.util.thin.InterfaceThinTablesManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.UUID;

import javax.net.ssl.SSLSocket;

/**
 * Sends the data of one instance of a thin agent to the thin listener, in the JSON protocol that
 * ThinServerWorkerNew serves: the data element, with a "headers" child naming the package type and
 * the instance, is written on a new SSL connection, and the listener answers one element with
 * "error-code", "error-message" and "instance-id".
 * <br>The listener installs an instance it does not know yet; the instance id it answers is kept.
 */
public class ThinProducer implements InterfaceThinProducer
{
	public static final String INSTALL_TYPE = "data-install";

	private String m_technology;
	private String m_folder;
	private String m_instanceName;
	private ThinClient m_client;
	private Integer m_instanceId;

	/**
	 * @param folder The package folder; null takes PRECISE_SSL_FOLDER, else the current folder.
	 */
	public ThinProducer(String technology, String folder, String instanceName)
	{
		if (folder == null)
		{
			folder = System.getProperty("PRECISE_SSL_FOLDER", EnhancedFile.getCurrentFolder());
		}
		m_technology = technology;
		m_folder = folder;
		m_instanceName = instanceName;
		m_client = new ThinClient(folder);
	}

	public ThinClient getClient()
	{
		return m_client;
	}

	/**
	 * Failures are logged into the agent's log, not thrown.
	 */
	@Override
	public void sendData(String type, String typeVersion, InterfaceThinDataElement data)
	{
		try
		{
			send(type, typeVersion, data);
		}
		catch (Exception e)
		{
			ThinClientLoggerInfra.getLogger(m_technology, m_instanceName).severe(e, "failed sending " + type + " data");
		}
	}

	/**
	 * The data is the JSON text of a data element, in UTF-8.
	 */
	@Override
	public void sendData(String type, String typeVersion, byte[] data)
	{
		try
		{
			send(type, typeVersion, new JacksonUtil().readNodeAsElement(new String(data, StringUtil.ENCODING)));
		}
		catch (Exception e)
		{
			ThinClientLoggerInfra.getLogger(m_technology, m_instanceName).severe(e, "failed sending " + type + " data");
		}
	}

	@Override
	public InterfaceThinDataElement createDataElement() throws PssInternalException
	{
		return new ThinDataElement();
	}

	@Override
	public InterfaceThinTablesManager createTableManager() throws PssInternalException
	{
		return new ThinTablesManager();
	}

	/**
	 * The id the listener answered; null until a package was accepted.
	 */
	@Override
	public Integer getInstanceId() throws PssInternalException
	{
		return m_instanceId;
	}

	/**
	 * Sends an install package and waits for the answer; false when the listener refused it or
	 * could not be reached (the reason is logged).
	 */
	@Override
	public boolean installAndWait() throws PssInternalException
	{
		try
		{
			send(INSTALL_TYPE, "1.0", createDataElement());
			return true;
		}
		catch (Exception e)
		{
			ThinClientLoggerInfra.getLogger(m_technology, m_instanceName).severe(e, "failed installing instance " + m_instanceName);
			return false;
		}
	}

	private synchronized void send(String type, String typeVersion, InterfaceThinDataElement data) throws Exception
	{
		InterfaceThinDataElement headers = data.addChild("headers");
		headers.setProperty("type", type);
		headers.setProperty("type-version", typeVersion);
		headers.setProperty("technology", m_technology);
		headers.setProperty("instance", m_instanceName);
		headers.setProperty("server", InetAddress.getLocalHost().getCanonicalHostName());
		headers.setProperty("folder", m_folder);
		headers.setProperty("unique-id", getUniqueId());
		setOptionalHeader(headers, "application", ThinConsts.FILE_APPLICATION_ETC);
		setOptionalHeader(headers, "tier", ThinConsts.FILE_TIER);
		if (m_instanceId != null)
		{
			headers.setProperty("recovered-id", m_instanceId.longValue());
		}

		SSLSocket socket = m_client.createSocket();
		try
		{
			OutputStream out = socket.getOutputStream();
			data.print(out);
			out.flush();
			InputStream in = socket.getInputStream();
			InterfaceThinDataElement result = new JacksonUtil().readNodeAsElement(in, false);
			int code = result.getPropertyAsInt("error-code", true);
			if (code != 0)
			{
				throw new InfraException(code, result.getProperty("error-message", false));
			}
			Integer instanceId = result.getPropertyAsInt("instance-id", false);
			if (instanceId != null)
			{
				m_instanceId = instanceId;
			}
		}
		finally
		{
			socket.close();
		}
	}

	private void setOptionalHeader(InterfaceThinDataElement headers, String name, String file) throws PssInternalException
	{
		EnhancedFile valueFile = new EnhancedFile(m_folder + "/" + file);
		if (valueFile.exists())
		{
			headers.setProperty(name, valueFile.getAllData().trim());
		}
	}

	/**
	 * The id that tells this agent apart from another agent of the same instance name; made once
	 * and kept in the package folder.
	 */
	private String getUniqueId() throws PssInternalException
	{
		EnhancedFile file = new EnhancedFile(m_folder + "/" + ThinConsts.FILE_UNIQUE_ID);
		if (!file.exists())
		{
			file.createWithData(UUID.randomUUID().toString());
		}
		return file.getAllData().trim();
	}
}
