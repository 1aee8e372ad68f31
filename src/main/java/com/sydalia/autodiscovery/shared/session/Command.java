package com.sydalia.autodiscovery.shared.session;

import java.io.InputStream;

/**
 * <code>Command</code> represents a command which will be executed on the 
 * monitored host using the session.
 */
public class Command{
	/**
	 * The command <code>String</code> to run on the monitored host 
	 */
	private String m_commandName = "";

	/**
	 * The command arguments 
	 */
	private String[] m_arguments;

	/**
	 * The input stream to stream to the command (can be null)
	 */
	private InputStream m_inputStream;
	
	/**
	 * Create a new Command.
	 * @param command command line to be executed.
	 */
	public Command(String command){
		this(command,null,null);
	}
	
	/**
	 * Create a new Command.
	 * @param command command line to be executed. 
	 * @param args Arguments for the command
	 */
	public Command(String command,String[] args){
		this(command,args,null);
	}
		
	/**
	 * Create a new Command.
	 * @param command command line to be executed. 
	 * @param args Arguments for the command
	 * @param inputStream input stream to be send to the command (optional).
	 */
	public Command(String command,String[] args,InputStream inputStream){
		m_commandName = command;
		// Null arguments become an empty array, so getCommandwithArgs needs no null check.
		m_arguments = args != null ? args : new String[0];
		m_inputStream = inputStream;
	}
		
	/**
	 * @return the full command (command name + arguments).
	 */
	public String getCommandwithArgs(){
		String args = "";
		for (int i = 0; i < m_arguments.length; i++) {
			// Each argument gets a leading space and no quoting. Example: "dir" with {"/b","C:\x"}
			// gives "dir /b C:\x", so an argument containing spaces ends up split.
			args = args + " " + m_arguments[i];
		}
		return m_commandName+args;
	}
	
	
	public InputStream getInputStream(){
		return m_inputStream;
	}
	
	@Override
	public String toString(){
		// A null command name, possible through either constructor or setCommand, prints as empty
		// here.
		if(m_commandName == null){
			return "";
		}
		return "command: "+ m_commandName;
	}

	public void setCommand(String command, String[] args) {
		// The input stream set at construction is kept unchanged.
		m_commandName = command;
		m_arguments = args != null ? args : new String[0];
	}
}
