/*
 * Supplies the ksh fragments for the generated Unix script. The DOAGENT function runs each agent's
 * command with output sent to a per-agent log. It then looks for a SUCCESS line, appends that log
 * to logs/infra.agents.out and records whether the agent was ok or failed.
 */
package com.sydalia.infra.agents.core.script;

public class AgentsScriptBuilderUnix extends AgentsScriptBuilder
{
	@Override
	protected String getStartSection() 
	{
		return "#!/bin/ksh" + "\n\n";
	}
	
	@Override
	protected String getPostCdSection() 
	{
		// The script stops if sourcing the alias file fails. In DOAGENT, the command string is
		// eval'd, so its quoting is interpreted again. grep exit code 1 (no line starting with
		// "+", optional spaces, then SUCCESS) is the only result counted as failed.
		return "\n\n" + 
			   ". infra/bin/psin_set_aliases.sh\n" +
			   "RC=$?\n" +
			   "if [ \"$RC\" != \"0\" ]; then\n" +
			   "\treturn $RC\n" +
			   "fi\n" +
			   "\n\n" + 
			   "LOGALL=logs/infra.agents.out\n" + 
			   "\n" + 
			   "function DOAGENT\n" + 
			   "{\n" +
			   "\tAGENT=$1\n" +
			   "\tCMD=$2\n" + 
			   "\n" + 
			   "\tLOG=logs/infra.agents.current.out\n" + 
			   "\n" + 
			   "\techo \"handling $AGENT\"\n" + 
			   "\techo \"===>handling $AGENT (  $CMD  )\" > $LOG\n" +
			   "\teval $CMD  >>$LOG 2>&1\n" +
			   "\n" +
			   "\tgrep \"^+ *SUCCESS\" $LOG > /dev/null \n" +
			   "\tRC=$?\n" +
			   "\tcat $LOG>>$LOGALL\n" +
			   "\tif [ $RC -eq 1 ] ; then\n" +
			   "\t\techo \"===>$AGENT failed, see $LOGALL for errors\"\n" +
			   "\t\techo \"===>$AGENT failed\" >> $LOGALL\n" +
			   "\telse\n" +
			   "\t\techo \"===>$AGENT ok\" >> $LOGALL\n" +
			   "\tfi\n" +
			   "\n" + 
			   "\trm $LOG\n" + 
			   "}\n" +
			   "\n\n";
	}

	@Override
	protected String getPostSentry(String operation) 
	{
		// The operation is turned into a verb by adding "ing", for example "start" gives "starting
		// agents".
		return "echo \"===============================\" >>$LOGALL\n" +
		"echo \""+operation+"ing agents\" >>$LOGALL\n" +
		"echo `date` >>$LOGALL\n" +
		"echo \"===============================\" >>$LOGALL\n";
	}

	@Override
	protected String getRemoveSentrySection() 
	{
		return "rm -f ./infra/sentry/agents/* >>$LOGALL 2>&1\n";
	}	
	
	@Override
	protected String getEndSection() 
	{
		return "echo \"===============================\" >>$LOGALL \n" +
		"echo \"done\" >>$LOGALL \n" +
		"echo `date` >>$LOGALL \n" +
		"echo \"===============================\">>$LOGALL \n";
	}

	@Override
	protected String getAgentCommand(String description, String command, String arguments) 
	{
		// The command and its arguments form one quoted string, which DOAGENT receives as $2 and
		// evals. For example: DOAGENT "desc" "./infra/bin/ps_control.<ext>  -t INBA -o start".
		return "DOAGENT \"" + description + "\" \"" + command + " " + arguments + "\"" + "\n";
	}
}
