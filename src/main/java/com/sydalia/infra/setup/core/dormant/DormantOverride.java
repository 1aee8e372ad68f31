/*
 * Holds the overrides applied when a dormant template listener is installed: server alias,
 * physical name, port, relay flag and a list of instance setup parameter sets. They are read
 * either from a local override file or from a child element of a request, and both paths go
 * through load. installInstances runs one setup process per stored instance against the real
 * server and merges their action items. getAllFile hands back the raw file content under the root
 * name the request constructor looks for, so the two round-trip.
 */
package com.sydalia.infra.setup.core.dormant;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.renamemove.core.server.RenameServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class DormantOverride
	{
	/**
	 * A relative name, so the file is resolved against the process working directory.
	 */
	public static final String FILE_NAME = "template-listener_override.xml";
	public static final String ELEMENT_ROOT = "template-listener-override";
	public static final String ELEMENT_OVERRIDE = "override";
	public static final String ELEMENT_INSTANCE = "instance";
	
	private String m_serverAlias;
	private String m_serverFullName;
	private Integer m_port;
	private Boolean m_relay;
	private LinkedList<Parameters> m_instances;
	
	public DormantOverride() throws PssInternalException
		{
		m_instances = new LinkedList<Parameters>();
		File file = new File(FILE_NAME);
		// With no file, all four override values stay null and the instance list stays empty, so
		// installInstances runs nothing.
		if (file.exists() == false)
			{
			return;
			}
		Element root = new XmlBuilder(file).getRoot();
		this.load(root);
		}
	
	public DormantOverride(Element request) throws PssInternalException
		{
		m_instances = new LinkedList<Parameters>();
		Element root = request.getChild(ELEMENT_ROOT);
		this.load(root);
		}
	
	private void load(Element root) throws PssInternalException
		{
		// A request without the override child gives a null root here, which leaves the same empty
		// state as a missing file.
		if (root == null)
			{
			return;
			}
		this.loadOverride(root);
		this.loadInstances(root);
		}
	
	private void loadInstances(Element root) throws PssInternalException
		{
		List<Element> elements = XmlUtility.getChildren(root, ELEMENT_INSTANCE);
		for (Element element : elements)
			{
			m_instances.add(ParametersXml.produce(element));
			}
		}
	
	private void loadOverride(Element root) throws PssInternalException
		{
		Element overrideElement = root.getChild(ELEMENT_OVERRIDE);
		if (overrideElement == null)
			{
			return;
			}
		Parameters parameters = ParametersXml.produce(overrideElement);
		// These keys use "template-listener" as the server placeholder, the same name
		// installInstances replaces with the real server name.
		m_serverAlias = parameters.getParameterValue("template-listener-server-machine-name", false);
		m_serverFullName = parameters.getParameterValue("server-machine-physical-name-template-listener", false);
		m_port = parameters.getParameterValueAsInteger("server-machine-port-template-listener", false);
		m_relay = parameters.getParameterValueAsBoolean("server-machine-use-communication-relay-template-listener", false);
		}

	public String getServerAlias()
		{
		return m_serverAlias;
		}
	
	public String getServerFullName()
		{
		return m_serverFullName;
		}
	
	public Integer getServerPort()
		{
		return m_port;
		}
	
	public Boolean getServerRelay()
		{
		return m_relay;
		}
	
	public Element getAllFile() throws PssInternalException
		{
		File file = new File(FILE_NAME);
		if (file.exists() == false)
			{
			// A missing file yields an empty root element rather than an error.
			return new Element(ELEMENT_ROOT);
			}
		Element root = new XmlBuilder(FILE_NAME).getRoot();
		// A JDOM element must have no parent before it can be added to another document, so it is
		// detached from the file's document first.
		root.detach();
		root.setName(ELEMENT_ROOT);
		return root;
		}

	public ActionItems installInstances(DbServer server, int userId) throws PssInternalException
		{
		ActionItems items = new ActionItems();
		for (Parameters instance : m_instances)
			{
			// The placeholder "template-listener" and the actual server name are passed to
			// RenameServer.updateServerParameters before the setup process runs on this same
			// instance parameter set.
			RenameServer.updateServerParameters(instance, "template-listener", server.getName());
			SetupProcess process = SetupProcess.produceAndRun(instance, null, userId, false);
			ActionItems processItems = process.getActionItems();
			items.add(processItems);
			}
		return items;
		}

	}
