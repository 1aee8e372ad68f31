/*
 * Collects the lines that the base ScriptOutputHandler writes. addResult appends them to the
 * caller's list and starts an empty list, so each batch is handed over once.
 */
package com.sydalia.infra.setup.core.scripts;

import com.sydalia.shared.util.setup.ScriptOutputHandler;

import java.util.LinkedList;

public class ScriptOutputHandlerToList extends ScriptOutputHandler  
{

	private LinkedList<String> m_list;

	public ScriptOutputHandlerToList()
	{
		m_list = new LinkedList<String>();
	}
	
	@Override
	protected void writeLine(String line)
	{
		m_list.addLast(line);
	}

	public void addResult(LinkedList<String> lines)
	{
		lines.addAll(m_list);
		m_list = new LinkedList<String>();
	}
}
