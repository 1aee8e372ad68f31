/*
 * Starts, stops and restarts the web product's agents on a server, and asks a server to restart
 * its collector. The public start, stop, restart and collector calls only queue a task on one
 * shared single-thread executor and return at once. Queued operations therefore run one at a time
 * in submission order, and their failures are logged on that thread instead of reaching the
 * caller. Each agent operation builds an Agent from the instance's server name, the web product
 * code, an installation code that picks the server-side or dynamic-instrumentation agent, and the
 * instance ID. restartServerSideAgents instead works synchronously in the caller's thread.
 */
package com.sydalia.ifweb.Shared;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.shared.util.agents.Agent;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Common class for restarting the I4Web agents, both server-side and dynamic instrumentation
 */
public class I4WAgents
{
	/**
	 * Created on first use by getExecutor and never replaced afterwards, so every queued agent and
	 * collector task shares its single thread.
	 */
	private static Executor exec;
	
	/**
	 * Task that sends the collector-restart command to one server; any exception goes to the given
	 * logger and is not rethrown.
	 */
	private static final class CollectorRestarter implements Runnable
	{
		String serverName;
		AppLogger logger;
		
		private CollectorRestarter(String server, AppLogger log)
		{
			serverName = server;
			logger = log;
		}
		
		@Override
		public void run()
		{
			try
			{
				logger.config("sending restart command to server '" + serverName + "'");
				Communication.sendToBA(serverName, "ww-collector-restart");
				logger.fine("server '" + serverName + "' restarted");
			}
			catch (Exception ex)
			{
				logger.severe(ex);
			}
			
		}
	}
	
	private static final class AgentRestarter implements Runnable
	{
		WebInstanceInfo instInfo;
		int operation = OPERATION_RESTART;
		
		private AgentRestarter(WebInstanceInfo instInfo, int operation)
		{
			 this.instInfo = instInfo;
			 this.operation = operation;
		}
		
		
		@Override
		public void run() 
		{
			try
			{
				// Any operation value other than stop or start takes the restart branch. A
				// dynamic-instrumentation failure bypasses the inner catches and is logged by the
				// outer handler below.
				switch (operation)
				{
					case OPERATION_STOP:
						try { stopServerSideAgent(instInfo); }
						catch (PssInternalException e) { logAgentFailure(instInfo, e); }
						if (instInfo.hasDynamicInst())
							stopDynamicInstAgent(instInfo);
						break;
					case OPERATION_START:
						try { startServerSideAgent(instInfo); }
						catch (PssInternalException e) { logAgentFailure(instInfo, e); }
						if (instInfo.hasDynamicInst())
							startDynamicInstAgent(instInfo);
						break;
					case OPERATION_RESTART:
					// If the server-side call throws, the failure is logged and the dynamic
					// instrumentation agent is still handled.
					default:
						try { restartServerSideAgent(instInfo); }
						catch (PssInternalException e) { logAgentFailure(instInfo, e); }
						if (instInfo.hasDynamicInst())
							restartDynamicInstAgent(instInfo);
						break;
				}
			}
			catch (PssInternalException e)
			{
				// failures are logged
				logAgentFailure(instInfo, e);
			}

		}
		
	}
	
	private static final int OPERATION_STOP = 0;
	private static final int OPERATION_START = 1;
	private static final int OPERATION_RESTART = 2;
	
	/**
	 * Synchronized so that concurrent first callers cannot each create an executor; every later
	 * call returns the same instance.
	 */
	private synchronized static Executor getExecutor()
	{
		if (exec == null)
		{
			exec = Executors.newSingleThreadExecutor();
		}
		
		return exec;
	}
	
	/**
	 * Logs through java.util.logging at SEVERE, naming the instance ID and server, with the
	 * exception attached so its stack trace is written.
	 */
	private static void logAgentFailure(WebInstanceInfo instInfo, PssInternalException e)
	{
		Logger.getLogger(I4WAgents.class.getName()).log(Level.SEVERE,
				"agent operation failed for instance " + instInfo.getInstanceID()
				+ " on server '" + instInfo.getServerName() + "'", e);
	}
	
	/**
	 * Returns as soon as the task is queued; the restart itself runs later on the executor thread.
	 */
	public static void restartAgent(WebInstanceInfo instInfo) throws PssInternalException
	{
		
		Executor exec = getExecutor();
		exec.execute(new AgentRestarter(instInfo, OPERATION_RESTART));
	}
	
	public static void stopAgent(WebInstanceInfo instInfo) throws PssInternalException
	{
		
		
		Executor exec = getExecutor();
		exec.execute(new AgentRestarter(instInfo, OPERATION_STOP));
	}
	
	public static void startAgent(WebInstanceInfo instInfo) throws PssInternalException
	{
		
		Executor exec = getExecutor();
		exec.execute(new AgentRestarter(instInfo, OPERATION_START));
	}
	
	public static void restartServerSideAgent(WebInstanceInfo instInfo) 
			throws PssInternalException
	{
		// The cast narrows the instance ID to int; the same four values identify the agent in
		// every start, stop and restart method below.
		Agent agent = new Agent(instInfo.getServerName(), 
				Constants.PRODUCT_CODE_WEB, 
				Constants.INSTALLATION_CODE_SERVER_SIDE,
				(int)instInfo.getInstanceID());
		
		agent.restart();
	}
	
	public static void restartDynamicInstAgent(WebInstanceInfo instInfo) 
			throws PssInternalException
	{
		Agent agent = new Agent(instInfo.getServerName(), 
				Constants.PRODUCT_CODE_WEB, 
				Constants.INSTALLATION_CODE_DYNAMIC_INST,
				(int)instInfo.getInstanceID());
		
		agent.restart();
	}
	
	/**
	 * Restarts each listed instance in turn on the calling thread. A failure on one instance is
	 * logged and the loop moves on to the next. A null logger turns off both success and failure
	 * logging.
	 */
	public static void restartServerSideAgents(List<WebInstanceInfo> instances, AppLogger logger)
	{
		for (WebInstanceInfo instInfo : instances)
		{
			try
			{
				restartServerSideAgent(instInfo);
				if (logger != null)
				{
					logger.config("6551080", 
							"agent restarted", 
							instInfo.getInstanceName(), 
							instInfo.getInstanceID(), 
							instInfo.getServerName());
				}
			}
			catch(PssInternalException ex)
			{
				if (logger != null)
				{
					logger.severe("6551079", 
							"failed to restart agent",
							instInfo.getInstanceName(), 
							instInfo.getInstanceID(), 
							instInfo.getServerName(),
							ex);
				}
			}
			
		}
	}
	
	public static void startServerSideAgent(WebInstanceInfo instInfo) throws PssInternalException
	{
		Agent agent = new Agent(instInfo.getServerName(), 
				Constants.PRODUCT_CODE_WEB, 
				Constants.INSTALLATION_CODE_SERVER_SIDE,
				(int)instInfo.getInstanceID());
		
		agent.start();
	}
	
	public static void stopServerSideAgent(WebInstanceInfo instInfo) throws PssInternalException
	{
		Agent agent = new Agent(instInfo.getServerName(), 
				Constants.PRODUCT_CODE_WEB, 
				Constants.INSTALLATION_CODE_SERVER_SIDE,
				(int)instInfo.getInstanceID());
		
		agent.stop();
	}
	
	public static void startDynamicInstAgent(WebInstanceInfo instInfo) throws PssInternalException
	{
		Agent agent = new Agent(instInfo.getServerName(), 
				Constants.PRODUCT_CODE_WEB, 
				Constants.INSTALLATION_CODE_DYNAMIC_INST,
				(int)instInfo.getInstanceID());
		
		agent.start();
	}
	
	public static void stopDynamicInstAgent(WebInstanceInfo instInfo) throws PssInternalException
	{
		Agent agent = new Agent(instInfo.getServerName(), 
				Constants.PRODUCT_CODE_WEB, 
				Constants.INSTALLATION_CODE_DYNAMIC_INST,
				(int)instInfo.getInstanceID());
		
		agent.stop();
	}
	
	/**
	 * Queued behind any pending agent tasks on the same single thread.
	 */
	public static void restartCollector(String server, AppLogger logger) 
			throws PssInternalException
	{
		Executor exec = getExecutor();
		exec.execute(new CollectorRestarter(server, logger));
	}
}
