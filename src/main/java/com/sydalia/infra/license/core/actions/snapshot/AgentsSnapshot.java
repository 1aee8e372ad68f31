/*
 * Loads every row of the named query GetAgentsSnapshot, defined in in_license.xml, into a list of
 * AgentSnapshot objects and later streams them as XML. The static getAgentsSnapshot builds an
 * empty instance and fills it from the database before returning it. listAgentsSnapshot therefore
 * writes an empty rowset only when the query returned no rows. Read failures become InfraException
 * carrying error numbers, and the query is freed on every path.
 */
package com.sydalia.infra.license.core.actions.snapshot;

import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlStreamWriter;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.LinkedList;

public class AgentsSnapshot 
{
	private final String GET_AGENTS_SNAPSHOT = "GetAgentsSnapshot";
	private LinkedList<AgentSnapshot> m_agentsSnapshot;
	
	private static int RES_11267 = 11267;
	private static int RES_11268 = 11268;

	public AgentsSnapshot()
	{
		m_agentsSnapshot = new LinkedList<AgentSnapshot>();
	}
	
	public static AgentsSnapshot getAgentsSnapshot() throws PssInternalException
	{
		AgentsSnapshot agentsSnapshot = new AgentsSnapshot();
		agentsSnapshot.getAgentsSnapshotFromDB();
		
		return agentsSnapshot;
	}
	
	private void getAgentsSnapshotFromDB() throws PssInternalException
	{
		I3DbResultSetQuery allAgents = new I3DbResultSetQuery(GET_AGENTS_SNAPSHOT, "in_license.xml");
		try
		{
			setAgentsList(allAgents);
		}
		catch(Exception e)
		{
			// Any Exception raised while reading rows is wrapped here with error number 11267.
			InfraException licensesException = new InfraException(e, "Failed retrieving agents list from i3 database.");
			licensesException.setErrorNumber(RES_11267);
			throw licensesException;
		}
		finally
		{
			// Runs in finally, so the query is released on both success and failure.
			allAgents.free();
		}
	}
	
	private void setAgentsList(I3DbResultSetQuery allAgents) throws PssInternalException
	{
		try
		{
			HashMap<String,String> agent;
			// getNext returns one row per call as a map and null once the rows run out, which ends
			// the loop.
			while((agent = allAgents.getNext()) != null)
			{
				addAgentToList(agent);
			}
		}
		catch(RetrieverException e)
		{
			InfraException licensesException = new InfraException(e, "Failed retrieving agent data from result.");
			licensesException.setErrorNumber(RES_11268);
			throw licensesException;
		}	
	}
	
	private void addAgentToList(HashMap<String,String> agent)
	{
		AgentSnapshot agentSnapshot = new AgentSnapshot(agent);
		m_agentsSnapshot.add(agentSnapshot);
	}
	
	public void listAgentsSnapshot(PrintStream output)
	{
		// Rows are nested in rowset inside rowsets. The final flush pushes out anything the stream
		// still holds in its buffer.
		XmlStreamWriter.printXmlTagStart(output, "rowsets", null); 
		XmlStreamWriter.printXmlTagStart(output, "rowset", null);
		for(AgentSnapshot agentSnapshot : m_agentsSnapshot)
		{
			agentSnapshot.listAgentSnapshot(output);
		}
		XmlStreamWriter.printXmlTagEnd(output, "rowset");
		XmlStreamWriter.printXmlTagEnd(output, "rowsets");
		
		output.flush();
	}

}
