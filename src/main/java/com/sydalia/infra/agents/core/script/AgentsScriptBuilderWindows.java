/*
 * Supplies the batch fragments for the generated Windows script. The :DOAGENT subroutine takes a
 * description, a command and any number of further arguments. It runs the command with output sent
 * to a per-agent log, uses psin_analyze to look for SUCCESS, and appends the result to
 * logs\infra.agents.out. The goto work keeps control from falling into the subroutine.
 */
package com.sydalia.infra.agents.core.script;

public class AgentsScriptBuilderWindows extends AgentsScriptBuilder
{
	@Override
	protected String getStartSection() 
	{
		return "@echo off" + 
			   "\n\n";
	}

@Override
protected String getPostCdSection() 
{
// The loop wraps each argument in ### so that quotes at either end can be stripped by substitution
// before the markers are removed. For example, "a,b" becomes ###"a,b"### and then a,b. An empty
// argument ends the loop. psin_analyze exit code 3 is the only result treated as failed.
return "\n\n" + 
	   "set LOGALL=logs\\infra.agents.out\n" +
	   "goto work\n" +
	   "\n" +
	   ":DOAGENT\n" +
	   "\tset AGENT=%1\n" +
	   "\tshift\n" +
	   "\tset AgentCommand=%1\n" +
	   "\tshift\n" +
	   "\n" +
	   "\tset args=\n" +
	   "\t:loop\n" + 
	   "\tset NextArg=%1\n" + 
	   "\tif %NextArg%x==x goto :run\n" + 
	   "\tSET NextArg=###%NextArg%###\n" + 
	   "\tSET NextArg=%NextArg:\"###=%\n" + 
	   "\tSET NextArg=%NextArg:###\"=%\n" + 
	   "\tSET NextArg=%NextArg:###=%\n" + 
	   "\tset args=%args% %NextArg%\n" + 
	   "\tshift\n" + 
	   "\tgoto loop\n" + 
	   "\t:run\n" + 
	   "\tset LOG=logs\\infra.agents.current.out\n" +
	   "\n" +
	   "\techo handling %AGENT%\n" +
	   "\techo === handling %AGENT% (  %AgentCommand% %args% ) > %LOG%\n" +
	   "\tcall %AgentCommand% %args%  >>%LOG% 2>&1\n" +
	   "\n" +
	   "\tinfra\\bin\\psin_analyze.exe -grep SUCCESS %LOG% > nul 2>&1\n" +
	   "\tset RC=%ErrorLevel%\n" +
	   "\ttype %LOG%>>%LOGALL%\n" +
	   "\tif \"%RC%\"==\"3\" goto notfound\n" +
	   "\techo === %AGENT% ok >> %LOGALL%\n" +
	   "\tgoto remove\n" +
	   "\n" +
	   "\t:notfound\n" +
	   "\techo === %AGENT% failed, see %LOGALL% for errors\n" +
	   "\techo === %AGENT% failed >> %LOGALL%\n" +
	   "\n" +
	   "\t:remove\n" +
	   "\tdel /q /f %LOG%\n" +
	   "\tgoto :eof\n" +
	   "\n" +
	   ":work\n" +
	   "\n";
}	

@Override
protected String getPostSentry(String operation) 
{
	// date/t and time/t print the current date and time without prompting for new values.
	return "echo \"===============================\" >>%LOGALL%\n" +
	"echo \""+operation+"ing agents\" >>%LOGALL%\n" +
	"date/t >>%LOGALL%\n" +
	"time/t >>%LOGALL%\n" +
	"echo \"===============================\" >>%LOGALL%\n";
}

@Override
protected String getRemoveSentrySection() 
{
	return "del /q /f infra\\sentry\\agents\\*.* >>%LOGALL% 2>&1\n";
}

@Override
protected String getEndSection() 
{
	return "echo \"===============================\" >>%LOGALL%\n" +
	"echo done >>%LOGALL%\n" +
	"date/t >>%LOGALL%\n" +
	"time/t >>%LOGALL%\n" +
	"echo \"===============================\" >>%LOGALL%\n";
}

@Override
protected String getAgentCommand(String description, String command, String arguments) 
{
	// Only the description and command are quoted. The arguments follow as separate tokens, which
	// the :DOAGENT loop collects into args.
	return "call :DOAGENT \"" + description + "\" \"" + command + "\" " + arguments + "\n";
}
}
