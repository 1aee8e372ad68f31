package com.sydalia.autodiscovery.session;

/**
 * 'struct' class holding the windows and unix command lines and arguments of a message code
 */
public class I3ListenerEntry
{
	private String m_msgCode;
	private String m_winCommandLine;
	private String m_unixCommandLine;
	private String [] m_winArgs;
	private String [] m_unixArgs;
	
	//-------------------------------------------------------------
	// CONSTRUCTION:
	//-------------------------------------------------------------
	/**
	 * @param msgCode
	 * @param winCmdLine
	 * @param winArgs
	 * @param unixCmdLine
	 * @param unixArgs
	 */
	public  I3ListenerEntry (String msgCode,
						String winCmdLine, String [] winArgs,
						String unixCmdLine, String [] unixArgs)
	{
		super();
		m_msgCode = msgCode;
		m_winCommandLine = winCmdLine;
		m_winArgs = winArgs;
		m_unixCommandLine = unixCmdLine;
		m_unixArgs= unixArgs;
	}
	
	//-------------------------------------------------------------
	// Getters And Setters
	//-------------------------------------------------------------
	
	/**
	 * @return Returns the msgCode.
	 */
	public String getMsgCode()
	{
		return m_msgCode;
	}
	/**
	 * @param code The msgCode to set.
	 */
	public void setMsgCode(String code)
	{
		m_msgCode = code;
	}
	
	/**
	 * @return Returns the unixArgs.
	 */
	public String [] getUnixArgs()
	{
		return m_unixArgs;
	}
	/**
	 * @param args The unixArgs to set.
	 */
	public void setUnixArgs(String [] args)
	{
		m_unixArgs= args;
	}
	/**
	 * @return Returns the unixCommandLine.
	 */
	public String getUnixCommandLine()
	{
		return m_unixCommandLine;
	}
	/**
	 * @param commandLine The unixCommandLine to set.
	 */
	public void setUnixCommandLine(String commandLine)
	{
		m_unixCommandLine = commandLine;
	}
	/**
	 * @return Returns the winArgs.
	 */
	public String [] getWinArgs()
	{
		return m_winArgs;
	}
	/**
	 * @param args The winArgs to set.
	 */
	public void setWinArgs(String [] args)
	{
		m_winArgs = args;
	}
	/**
	 * @return Returns the winCommandLine.
	 */
	public String getWinCommandLine()
	{
		return m_winCommandLine;
	}
	/**
	 * @param commandLine The winCommandLine to set.
	 */
	public void setWinCommandLine(String commandLine)
	{
		m_winCommandLine = commandLine;
	}
}
