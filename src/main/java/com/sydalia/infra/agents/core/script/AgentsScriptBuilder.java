/*
 * Generates a start, stop or other control script that runs one command per agent on a server.
 * getBuilder picks the Unix or Windows subclass, which supplies the script's text fragments.
 * buildScript assembles, in order: the header, a cd to the installation folder, a helper routine,
 * sentry removal (start only), a banner, then the agent lines, then a footer. addLine sorts the
 * agent lines into infra, focal and other buffers, which are written infra-first, or reversed when
 * stopping.
 */
package com.sydalia.infra.agents.core.script;

import com.sydalia.infra.agents.core.Agents;
import com.sydalia.infra.agents.core.agent.AgentPerInstance;
import com.sydalia.infra.agents.core.agent.AgentWithStatus;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorUnix;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorWindows;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.List;

public abstract class AgentsScriptBuilder 
{
	/**
	 * These buffers are never cleared, so calling buildScript twice on the same instance repeats
	 * the first call's agent lines.
	 */
	private String scriptDataInfra       = "";
	private String scriptDataFocals      = "";
	private String scriptDataOther       = "";

	protected abstract String getStartSection();
	protected abstract String getPostCdSection();

	protected abstract String getRemoveSentrySection();
	protected abstract String getPostSentry(String operation);
	protected abstract String getEndSection();
	protected abstract String getAgentCommand(String description, String command, String arguments);

	/**
	 * Only a Unix flavor selects the Unix builder; every other flavor, including an unknown one,
	 * gets the Windows builder.
	 */
	public static AgentsScriptBuilder getBuilder(DbServer dbServer) throws PssInternalException
	{
		final AgentsScriptBuilder builder;

		final OsFlavor flavor = dbServer.getOsFlavor();
		
		if (flavor instanceof OsFlavorUnix)
		{
			builder = new AgentsScriptBuilderUnix();
		}
		else
		{
			// Assuming windows is default
			builder = new AgentsScriptBuilderWindows();
		}
		
		return builder;
	}
	
	public String buildScript(String operation, DbServer dbServer) throws PssInternalException
	{
		String sentry = "";
		String result = "";
		
		// Only "start", in any letter case, clears the sentry files; all other operations leave
		// them in place.
		if (operation.equalsIgnoreCase("start"))
		{
			sentry    = getRemoveSentrySection();
		}

		// The same cd text is also put in front of every agent line, so each agent command runs
		// from the installation folder whatever directory the previous command left.
		final String cdCommand = getCdCommand(dbServer); 

		result += getStartSection() + cdCommand + getPostCdSection() + sentry + getPostSentry(operation);
		
		Agents agents = Agents.loadByServer(dbServer, false);
		List<AgentWithStatus> agentsList = agents.getList();
		
		for (AgentWithStatus agent : agentsList)
		{
			addLine(dbServer, agent, operation, cdCommand);
		}
		// For stop, the infra agents are stopped last; for every other operation they run first.
		if (operation.equalsIgnoreCase("stop")) //the order is inverse only when doing stop
		{
			result += scriptDataOther + scriptDataFocals + scriptDataInfra;
		}
		else
		{
			result += scriptDataInfra + scriptDataFocals + scriptDataOther;
		}
		 
		result += getEndSection();
		
		return result;
	}

	/**
	 * For example, a Windows home of C:\ps gives `cd /D "C:\ps"`, where /D also switches drive. A
	 * Unix home of /opt/ps gives `cd '/opt/ps'`. Each result has a newline before and after.
	 */
	private String getCdCommand(DbServer dbServer) throws RetrieverException, PssInternalException
	{
		final String  home = dbServer.getInstallationFolder();
		      String cdCommand = "cd ";
		      String boundChar;
		      
		if (dbServer.getOsFlavor() instanceof OsFlavorWindows)
		{
			boundChar = "\"";
			cdCommand = "cd /D ";
		}
		else
		{
			boundChar = "'";   
		}
		
		return "\n" + cdCommand + boundChar + home + boundChar  + "\n";
	}
	
	/**
	 * Builds the command for one agent and appends it to one of the three buffers.
	 */
	private void addLine(DbServer dbServer, AgentWithStatus agent, String operation, String cdCommand) throws PssInternalException
	{
 
		boolean isInfra = false;
		boolean isFocal = false;

		final String separatorChar = dbServer.getOsFlavor().getPathSeparator();
					
		final InstallationCode installType = agent.getInstallationCode();
		final String productFolder = agent.getProductFolder();
		final String agentDesc = agent.getAgentDescription(UiLanguage.DEFAULT);
		
		String command;
		String arguments;

		// FP marks the agent as focal. The i3fp branch below also sets isInfra, and the infra
		// check at the end wins.
		if (installType.equals("FP"))
		{
			isFocal = true;
		}

		// INBA runs the control script under infra/bin. FP in the i3fp product folder is grouped
		// with infra even though its script is under products.
		if (installType.equals("INBA"))
		{
			isInfra = true;
			command = "." + separatorChar + "infra" + separatorChar + "bin" + separatorChar + "ps_control." + dbServer.getOsFlavor().getScriptExtension();
			arguments  =  " -t INBA -o " + operation;
		}
		else if (productFolder.equals("i3fp") && installType.equals("FP"))
		{
			isInfra = true;			
			command = "." + separatorChar + "products" + separatorChar +  "i3fp" + separatorChar + "bin" + separatorChar + "ps_control." + dbServer.getOsFlavor().getScriptExtension();
			arguments  =  " -t FP -o " + operation;
		}
		else
		{
			// For example, with "/" as separator, product folder "abc", type X and instance "a,b",
			// this gives ./products/abc/bin/ps_control.<ext> with arguments `-o start -t X -k
			// "a,b" `.
			command = 	"." + separatorChar + "products" + separatorChar +  productFolder + separatorChar + "bin" + separatorChar + "ps_control." + dbServer.getOsFlavor().getScriptExtension();
			arguments = "-o " + operation + " ";
			arguments += "-t " + installType + " ";
			
			if (agent instanceof AgentPerInstance)
			{
				AgentPerInstance agentPerInstance = (AgentPerInstance)agent;
				String instanceName = agentPerInstance.getInstanceName();
				// Commas separate arguments in Windows batch files, so a comma-containing instance
				// name is quoted to keep it a single -k value.
				if (instanceName.contains(","))
				{
					instanceName = '"' + instanceName + '"';
				}
				arguments += "-k " + instanceName + " ";
			}
		}
		
		final String line = cdCommand + getAgentCommand(agentDesc, command, arguments);
		
		// An agent flagged both infra and focal goes to the infra buffer only.
		if (isInfra)
		{
			scriptDataInfra = scriptDataInfra + line;
		}
		else if (isFocal)
		{
			scriptDataFocals = scriptDataFocals + line;
		}
		else
		{
			scriptDataOther = scriptDataOther + line;
		}
	}
}
