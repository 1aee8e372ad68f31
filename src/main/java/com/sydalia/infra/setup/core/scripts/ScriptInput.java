/*
 * Builds the text sent to a script's standard input as "name value" lines, keeping two copies side
 * by side: one fed to the script and one for logging, where password values are replaced by a
 * mask. Callers append lines in call order through the typed addLine overloads, addLineDirect
 * (which looks the value up in parameters) or addPasswordLine. setServer and setAlias add the
 * server's installation folder and name at most once, and only while auto input is enabled.
 */
package com.sydalia.infra.setup.core.scripts;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;

public class ScriptInput
{
	/**
	 * When false, setServer and setAlias add nothing; lines added explicitly are unaffected.
	 */
	private boolean m_autoInput = true;
	/**
	 * Set after the first server or alias lines are written, so a second setServer or setAlias
	 * call adds nothing.
	 */
	private boolean m_autoInputAdded = false;
	private String m_inputForScript = "";
	/**
	 * Mirrors m_inputForScript line for line, except that a password line carries a mask instead
	 * of the clear value.
	 */
	private String m_inputForLog = "";

	public void setAutoInput(boolean autoInput)
	{
		m_autoInput = autoInput;
	}

	public void setServer(DbServer dbServer) throws PssInternalException
	{
		if (! m_autoInput)
			return;
		
		if (m_autoInputAdded)
			return;
		
		addLine("i3-root",dbServer.getInstallationFolder());
		addLine("server-name",dbServer.getName());
		
		m_autoInputAdded = true;
	}

	public void setAlias(DbServer dbServer) throws PssInternalException
	{
		if (! m_autoInput)
			return;
		
		if (m_autoInputAdded)
			return;
		
		addLine("i3-root",dbServer.getInstallationFolder());
		addLine("server-name",dbServer.getName());
		
		m_autoInputAdded = true;
	}

	public String getInputForLog()
	{
		return m_inputForLog;
	}
	
	/**
	 * Logs the masked copy rather than the returned text, so clear passwords stay out of the log.
	 */
	public String getInputForScript()
	{
		SetupLogger.getLogger().fine("input for script is:\n" + m_inputForLog);
		return m_inputForScript;
	}
	
	public void addLineWithoutValue(String line)
	{
		m_inputForScript += line + "\n";
		m_inputForLog += line + "\n";
	}

	public void addLineDirect(String name, SetupProcess setupProcess) throws PssInternalException
	{
		addLineDirect(name,setupProcess.getParameters());
	}
	
	public void addLineDirect(String name, Parameters parameters) throws PssInternalException
	{
		// A name containing "-encrypted-password" is turned into its clear parameter name, and the
		// stored value is decrypted through addPasswordLine.
		if (name.indexOf("-encrypted-password") != -1)
		{
			addPasswordLine(Parameters.getClearParameterName(name),parameters.getParameterValue(name,true));
		}
		else
		{
			addLine(name,parameters.getParameterValue(name,true));
		}
	}
	
	public void addLine(String name, int value)
	{
		addLine(name,Integer.toString(value));
	}
	
	public void addLine(String name, Code value)
	{
		addLine(name,value.getCode());
	}

	public void addLine(String name, boolean value)
	{
		addLine(name,Boolean.toString(value));
	}
	
	public void addLine(String name, String value)
	{
		String line;
		
		line = name + " " + value + "\n";
		m_inputForScript += line;
		m_inputForLog += line;
	}
	
	public void addPasswordLine(String name, String encryptedPassword) throws PssInternalException
	{
		String clear;
		
		// An empty encrypted value is not passed to the decryptor and produces an empty value on
		// the line.
		if (encryptedPassword.length() == 0)
			clear = "";
		else
			clear = new I3Encrypt().decrypt(encryptedPassword);
		
		String prefix = "";
		// With a null name the line holds only the password value.
		if (name != null)
			prefix = name + " ";
		m_inputForScript += prefix + clear + "\n";
		m_inputForLog += prefix + "*** password ***" + "\n";
	}
}
