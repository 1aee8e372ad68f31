/*
 * Runs one named query at construction to collect the object ids for an instance and plan, then
 * renders them as text. The constructor fills the set, so every built repository already holds its
 * ids. A SQL failure becomes an ExplainException, and the named statement is closed either way.
 */
package com.sydalia.oracle.tuner.explain.entities.actualEntities;

import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.TreeSet;

public class ObjectsActualRepository
{
	
	private final static String GET_ACTUAL_OBJECTS_IDS = "get-actual-objects-ids";
		
	// this will contain all the objects ids of the plan
	private TreeSet<Long> m_objectsIds = null;

	private final ExplainConnectionManager m_connectionManager;
	
	
	
	public ObjectsActualRepository(ExplainConnectionManager connectionManager,
								long instanceId, long planId) throws ExplainException
	{
		m_connectionManager = connectionManager;
		// This must follow the assignment above, because loadObjects reads m_connectionManager.
		loadObjects(instanceId,planId);
	}
	
	
	/**
	 * This method will gather objects ids for the current statement 
	 */
	private void loadObjects(long instanceId, long planId) throws ExplainException
	{
		// A TreeSet keeps the ids in ascending order and drops any repeated id.
		m_objectsIds = new TreeSet<Long>();
		
		try
		{
			PreparedStatement fetchStatements = m_connectionManager.getPwPreparedStatement(GET_ACTUAL_OBJECTS_IDS);			
			// The instance id binds first and the plan id second.
			fetchStatements.setLong(1,instanceId);
			fetchStatements.setLong(2,planId);			
			ResultSet results = fetchStatements.executeQuery();
			
			while(results.next())
			{
				m_objectsIds.add(new Long(results.getLong(1)));
			}
			
			results.close();
			
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Number of founded Statements: " + m_objectsIds.size());
		}
		catch (SQLException sqle)
		{
			throw new ExplainException("unable to get statements ids!!!",sqle);
		}
		finally
		{
			m_connectionManager.closeStatement(GET_ACTUAL_OBJECTS_IDS);
		}
	}
	
	
	/**
	 * @return string of objects ids that looks like ",id1,id2,id3"
	 */
	public String getObjectsIdsText()
	{
		StringBuffer result = new StringBuffer(10000);
		
		Iterator<Long> it = m_objectsIds.iterator();
		
		while(it.hasNext())
		{
			// The comma comes before each id, so ids 3 and 7 give ",3,7" and an empty set gives
			// "".
			result.append(',');
			result.append(it.next());
		}
		
		return result.toString();
	}
}
