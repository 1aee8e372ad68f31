package com.sydalia.autodiscovery.shared.session;

import java.util.List;

/**
 * This class contains all the context information that is used in the 
 * command-dialog that happens on first time connection, such as secondary
 * prompt which is defined per operating-system and primary prompt that
 * is used as the default prompt that is used to find that the executed
 * command-line has ended and the default list of post login commands
 * that needs to be run to make session's environment be initialized
 * 
 *
 */
public class SessionContext {
	/**
	 * Data members
	 */
	private String m_sh = null; // shell type for unix OS session
	/**
	 * SSHSessionWindows fills this with text such as " terminal: T cols: 80 rows: 24".
	 */
	private String m_terminalOptions = null; // pseudo termial options for unix OS session

	/**
	 * The primary prompt marks the end of a command's output and can be replaced through
	 * setPrimaryPrompt.
	 */
	private String m_primaryPrompt = null; // primary prompt
	private String m_secondaryPrompt; // secondary prompt (for example: in case a quote was not closed the prompt change from $ to >)
	private List<String> m_postLoginCommandsList = null; // post login commands (used to define the initial session shell environment)
	
	/**
	 * Create an empty session context that contain only the prompts 
	 * that are used to identify end of command
	 *
	 */
	protected SessionContext(SessionConfig sessionConfig) {
		// Only the prompts and post-login commands come from the configuration; the shell and
		// terminal options stay null until set.
		m_primaryPrompt = sessionConfig.getPrimaryPrompt();
		m_secondaryPrompt = sessionConfig.getSecondaryPrompt();
		// The list is stored as returned and handed out as the same reference by
		// getPostLoginCommandsList.
		m_postLoginCommandsList = sessionConfig.getPostLoginCommands();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Sections are joined with "||" after a leading newline. Null shell, terminal options,
		// primary prompt and command list are left out.
		StringBuilder reply = new StringBuilder("\n  Session Context:");
		if (m_sh != null)
			reply.append("Shell:" + m_sh);
		if (m_terminalOptions != null)
			reply.append("||Terminal options:" + m_terminalOptions);
		if(m_primaryPrompt != null)
			reply.append("||Primary Prompt:" + m_primaryPrompt);
		// The secondary prompt is always appended, so a null value prints as "null".
		reply.append("||Secondary Prompt:" + m_secondaryPrompt);
		if (m_postLoginCommandsList != null)
			for(int i =0 ; i < m_postLoginCommandsList.size(); i++) {
				reply.append("||Post login command:" + m_postLoginCommandsList.get(i));
			}
		return reply.toString();
	}

	/**
	 * @return the primaryPrompt of this a active session
	 */
	public String getPrimaryPrompt() {
		return m_primaryPrompt;
	}
	/**
	 * Override the primary prompt 
	 * @param primaryPrompt the primaryPrompt to set
	 */
	public void setPrimaryPrompt(String primaryPrompt) {
		this.m_primaryPrompt = primaryPrompt;
	}
	/**
	 * @return the secondaryPrompt
	 */
	public String getSecondaryPrompt() {
		return m_secondaryPrompt;
	}
	/**
	 * @param secondaryPrompt the secondaryPrompt to set
	 */
	public void setSecondaryPrompt(String secondaryPrompt) {
		this.m_secondaryPrompt = secondaryPrompt;
	}
	/**
	 * @return the sh
	 */
	public String getSh() {
		return m_sh;
	}
	/**
	 * @param sh the sh to set
	 */
	public void setSh(String sh) {
		this.m_sh = sh;
	}
	/**
	 * @return the terminalOptions
	 */
	public String getTerminalOptions() {
		return m_terminalOptions;
	}
	/**
	 * @param terminalOptions the terminalOptions to set
	 */
	public void setTerminalOptions(String terminalOptions) {
		this.m_terminalOptions = terminalOptions;
	}

	/**
	 * @return the postLoginCommandsList
	 */
	public List<String> getPostLoginCommandsList() {
		return m_postLoginCommandsList;
	}

}
