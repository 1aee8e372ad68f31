/*
 * Reads the IN port from listener_ports.xml, writes it to port_IN.xml with a pid of 0, and then
 * starts one of two servers on that port. On an i3fp machine, a dispatcher thread and a Listener
 * share a ListenerClients queue: the Listener fills it and the dispatcher drains it. On any other
 * machine, a RelayListener thread accepts connections itself. The constructor must run before
 * startRemoteController, because it sets the port both paths use.
 */
package com.sydalia.infra.communication.relay.remote;

import com.sydalia.infra.communication.CommunicationLogger;
import com.sydalia.infra.communication.core.server.Listener;
import com.sydalia.infra.communication.core.server.ListenerClients;
import com.sydalia.infra.communication.relay.RelayLogger;
import com.sydalia.infra.setup.components.types.ProductCodeInfrastructure;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Starts the listener for remote communication
 * on the IN port.
 */
public class RemoteController 
{
	private int m_serverPort;
	
	
	private LinkedList<Listener> m_listeners=null;
	
	private boolean m_daemon=false;

	private CommunicationLogger m_logger=null;
	
	private RelayListenerClientsDispatcher m_dispatcher=null;

	//*+
	// we need to write port file otherwhise
	// p! status will not work.
	private void createPortFile(String port)
	{
		try
		{
			// For port "7000" the file holds "<IN>\n<port>7000</port>\n<pid>0</pid>\n</IN>\n". A
			// write failure is only logged, so construction goes on.
			FileOutputStream fout = new FileOutputStream
					(CommunicationConsts.PATH_CONFIG
					+ File.separator
					+ "port_IN.xml");
			String data 
				= "<IN>\n<port>" + port + "</port>\n<pid>0</pid>\n</IN>\n";
			fout.write(data.getBytes("UTF-8"));
			fout.close();
		}
		catch(Exception e)
		{
			RelayLogger.warning
				(
				1000059,
				null,
				e
				);
		}
	}
	
//*+
	public RemoteController() throws PssInternalException
	{
		Document config;
		Element root;
		Element child;
		String port;
		
		// read config file
		config = (new XmlBuilder(
				"./infra/listener/etc/listener_ports.xml")).getDocument();
		root = config.getRootElement();
		
		// get port
		child=root.getChild("ports");
		// The document must hold root, then ports, then IN, then port; the port text is used
		// exactly as read.
		child=child.getChild("IN");
		port=child.getChildText("port");
		
		// tell p!status on our port
		createPortFile(port);
		
		// Parsed only after the file is written, so a non-numeric port is still written before
		// NumberFormatException is thrown.
		m_serverPort = Integer.parseInt(port);
	}
	
	public void startRemoteController() throws PssInternalException
	{
		if((new SiteConfigParms()).isI3fpMachine())
		{
			ListenerClients queue;
			Listener listener;
			Thread dispatherThread;
			String productCode;
			
			// The one queue links both threads: the Listener puts accepted sockets in, and the
			// dispatcher takes them out.
			queue = new ListenerClients();
			productCode = (new ProductCodeInfrastructure()).getCode();
			
			// activate dispatcher and handlers
			
			// activate dispatcher
			if (m_logger == null)
			{
				// Created on the first call and reused on later ones.
				m_logger = new CommunicationLogger(productCode);
			}
			
			m_dispatcher = 
				new RelayListenerClientsDispatcher(productCode,queue);
			dispatherThread = new Thread(m_dispatcher, 
				"CommunicationDispatcher(" + productCode + ")");
			// m_daemon stays false in this class, so both threads are non-daemon and keep the JVM
			// running.
			dispatherThread.setDaemon(m_daemon);
			dispatherThread.start();
			
			// activate listener clients
			m_listeners = new LinkedList<Listener>();
			
			// make a listener and start it
			listener = new Listener(
				productCode,
				m_serverPort,
				m_daemon,m_logger,queue);
			// Each call adds one more listener to a new list.
			m_listeners.add(listener);
			listener.start();		
		}
		else
		{
			// RelayListener's constructor retries the bind up to 10 times, 5 seconds apart, before
			// throwing.
			new RelayListener(m_serverPort).start();			
		}
	}
}
