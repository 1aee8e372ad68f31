package com.sydalia.infra.ba;

import com.sydalia.infra.communication.relay.remote.RemoteController;
import com.sydalia.infra.communication.relay.remote.RemoteRelay;
import com.sydalia.infra.i3focalpoint.I3FocalPointMain;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.installers.server.ListenerStartupWait;
import com.sydalia.shared.util.agents.JvmUtil;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.PreciseServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogContext;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.logger.ProductJavaLog;
import com.sydalia.shared.util.scheduler.SchedulerManager;
import com.sydalia.shared.util.sentry.SentryIndication;

import java.io.File;

/**
 * Called when the listener (BA) JVM starts, on servers that are not the FocalPoint. Starts the
 * following: <br>
 * Communication servers threads <br>
 * BA scheduler <br>
 * Sentry indication <br>
 */
public class ListenerJavaMain
{
	/** JVM Agent Name , used for scripts started under it **/
	public static final String MY_AGENT_NAME = "Precise Listener";
	
	/**
	 * Startup initialization logger 
	 */
	static public Logger m_logger = null;
	
	
	public static void main(String arg[]) throws Exception
	{
		// Set first, before any other startup code runs, so that code can see which JVM it is in.
		System.setProperty("PRECISE_JVM", "listener");
		new ListenerJavaMain().invoke();
	}
	
	
	/**
	 * Start the work
	 */
	private void invoke() throws Exception
	{
		ProductJavaLog.setOutLogPath("logs/infra.listener.out");
		
		loadLogger();
		
		try
		{
			startWrapped();
		}
		catch (Throwable t)
		{
			m_logger.log(Level.SEVERE, "1002813", "start failed", null, t);
			sentry(false);
			System.exit(1);
		}
	}
	
	
	/**
	 * Start work 
	 * @throws PssInternalException
	 */
	private void startWrapped() throws PssInternalException
	{
		startListener();
		
		SchedulerManager.startScheduler(RegisteredProductInfrastructure.INSTALLATION_BA.getCode());
		
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				JvmUtil.announceJVMDown(MY_AGENT_NAME);
			}
		});
		
		I3FocalPointMain.handleBrokenIndication("BA");
		sentry(true);
		
		JvmUtil.announceJVMUp(MY_AGENT_NAME);
	}
	
	
	/**
	 * Start the infrastructure listeners and wait for them to be up.
	 */
	private void startListener() throws PssInternalException
	{
		// Relay mode (LocalInfraAgent): the relay listener on the IN port, and the relay of this
		// server's clients to the framework server, as I3FocalPointMain starts them.
		if (new File("./infra/listener/etc/relay_indication").exists())
		{
			RemoteRelay relay = new RemoteRelay();
			new RemoteController().startRemoteController();
			relay.start();
			return;
		}
		PreciseServer server = new PreciseServer(CommunicationConsts.PRODUCTCODE_INFRA);
		server.startListeners();
		
		// wait for startup to complete
		new ListenerStartupWait(null, false).waitForStartup();
	}
	
	
	/**
	 * Load startup logger
	 */
	public static void loadLogger()
	{
		LogContext.bindDefaultLogContext("infra.listener", "IN", "BA", null, null);
		
		m_logger = LogService.loadLogger("com.sydalia.listener.load", // no specific server
				null, "IN", "BA", null, null, false, "infra.listener");
	}
	
	
	/**
	 * Create or remove indication resource and handler in sentry folder
	 * @param create
	 */
	static public void sentry(boolean create)
	{
		SentryIndication ind = new SentryIndication("listener", "IN", "BA");
		ind.useStuckRecovery("psin_listener");
		ind.stopOnFault(false);
		ind.sendSentryIndication(true);
		
		if (create)
		{
			ind.create();
		}
		else
		{
			ind.remove();
		}
	}
}
