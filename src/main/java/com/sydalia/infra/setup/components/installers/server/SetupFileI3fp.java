package com.sydalia.infra.setup.components.installers.server;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.server.ServerParameters;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlBuilderTraced;
import com.sydalia.shared.util.xml.XmlPrinter;

import org.jdom.Element;

/**
 * Setup file variant that adds GUI port, GUI shutdown port, host name and full host name elements
 * to the base setup content.
 */
public class SetupFileI3fp extends SetupFile
{
	private static final String I3FP_NAME = "host-name";
	private static final String I3FP_FULL_NAME = "full-host-name";
	private static final String GUI_PORT = "tomcat-port";
	private static final String GUI_SHUTDOWN_PORT = "tomcat-shutdown-port";

	private int m_guiPort;
	private int m_guiControlPort;
	private String m_i3fpName;
	private String m_i3fpFullName;

	/**
	 * Loads the setup file from the local infra folder, or through a FilesHandler when local is false.
	 *
	 * @param local true to read the local file
	 * @throws PssInternalException
	 */
	public SetupFileI3fp(boolean local) throws PssInternalException
	{
		Element xml;
		if (local)
			xml = new XmlBuilder(CommunicationRootFolder.getFullPath(SETUP_FILE_PATH)).getRoot();
		else
			xml = XmlBuilder.loadString(new FilesHandler().getFileContent(SETUP_FILE_PATH)).getRoot();
		loadData(xml);
	}

	public SetupFileI3fp(DbServer i3fp) throws PssInternalException
	{
		this(i3fp.getFullName(), i3fp.getPort());
	}

	public SetupFileI3fp(String address, int port) throws PssInternalException
	{
		FilesHandler handler = new FilesHandler(address, port);
		String content = handler.getFileContent(SETUP_FILE_PATH);
		Element xml = XmlBuilder.loadString(content).getRoot();
		loadData(xml);
	}

	public SetupFileI3fp(String content) throws PssInternalException
	{
		Element xml = XmlBuilder.loadString(content).getRoot();
		loadData(xml);
	}

	private void loadData(Element xml) throws PssInternalException
	{
		// Both port elements are required; a missing or non-numeric value throws
		// NumberFormatException.
		m_guiPort = Integer.parseInt(xml.getChildText(GUI_PORT));
		m_guiControlPort = Integer.parseInt(xml.getChildText(GUI_SHUTDOWN_PORT));
		m_i3fpName = xml.getChildText(I3FP_NAME);
		m_i3fpFullName = xml.getChildText(I3FP_FULL_NAME);

		// fall back to the short name when no full name is stored
		if (m_i3fpFullName == null)
			m_i3fpFullName = m_i3fpName;
	}

	/**
	 * Creates a new setup configuration. Uses the given parameters.
	 *
	 * @param process a setup process object
	 * @param parameters server parameters
	 * @param guiPort gui port
	 * @param guiControlPort gui control port
	 * @param i3fpName i3fp name
	 * @throws PssInternalException
	 */
	public SetupFileI3fp(SetupProcess process, ServerParameters parameters, int guiPort, int guiControlPort, String i3fpName) throws PssInternalException
	{
		// The full name is not set here, so it stays null, and getContent writes an empty
		// full-host-name element.
		super(parameters);
		m_guiPort = guiPort;
		m_guiControlPort = guiControlPort;
		m_i3fpName = i3fpName;
	}

	public int getGuiPort()
	{
		return m_guiPort;
	}

	public int getGuiControlPort()
	{
		return m_guiControlPort;
	}

	public void setGuiPort(int port)
	{
		m_guiPort = port;
	}

	public void setGuiControlPort(int port)
	{
		m_guiControlPort = port;
	}

	public String getI3fpName()
	{
		return m_i3fpName;
	}
	public String getI3fpFullName()
	{
		return m_i3fpFullName;
	}

	/**
	 * Updates the local I3fp name stored in the setup.xml.
	 * If <keepOldFullName> is false, the new name is also set as full name.
	 *
	 * @param name the new I3fp name
	 * @throws PssInternalException
	 */
	public static void updateI3fpNameAndBind(String name, boolean keepOldFullName) throws PssInternalException
	{
		// Reads the local file, changes only the names, and writes the file back to the same
		// relative path.
		SetupFileI3fp setup = new SetupFileI3fp(true);
		setup.m_i3fpName = name;

		if (!keepOldFullName)
		{
			setup.m_i3fpFullName = name;

			//if bind address is set, should also be renamed:
			if(!new EnhancedString(setup.getBindListenerAddress()).isEmptyOrNull())
			{
				setup.setBindListenerAddress(name);
			}
		}
		setup.create(SETUP_FILE_PATH);
	}

	@Override
	public String getContent() throws PssInternalException
	{
		// add the I3fp elements to the base setup content
		Element xml = XmlBuilderTraced.loadString(super.getContent()).getRoot();

		xml.addContent(new Element(GUI_PORT).setText(Integer.toString(m_guiPort)));
		xml.addContent(new Element(GUI_SHUTDOWN_PORT).setText(Integer.toString(m_guiControlPort)));
		xml.addContent(new Element(I3FP_NAME).setText(m_i3fpName));
		xml.addContent(new Element(I3FP_FULL_NAME).setText(m_i3fpFullName));

		return new XmlPrinter(xml).toString();
	}

}
