package com.sydalia.autodiscovery.topology;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Complete topology state.
 * contains list of entities and connections.
 */
public class TopologySnapshot {
	protected  TopologyEntity[] m_entities;
	protected  Connection[] m_outgoingConnections;
	/**
	 * Adjacency index that lists each connection under both its local and its remote entity, so
	 * lookups work from either end.
	 */
	Map<TopologyBasicEntity, LinkedList<Connection>> m_connectionsMap;
	/**
	 * Caches groups found so far. Every member of a group maps to the same group object.
	 */
	Map<TopologyBasicEntity, ConnectionGroup> m_connectionGroupsMap;
	
	public TopologyEntity[] getEntities(){ return m_entities; }
	public Connection[] getConnections(){ return m_outgoingConnections; }
	
	/**
	 * 
	 * @param anEntities list of entities
	 * @param anOutgoingConnections list of connections
	 */
	public TopologySnapshot(TopologyEntity[] anEntities, Connection[] anOutgoingConnections)
	{
		m_entities = anEntities;
		m_outgoingConnections = anOutgoingConnections;
		m_connectionGroupsMap  =  new HashMap<TopologyBasicEntity, ConnectionGroup>();
		m_connectionsMap = new HashMap<TopologyBasicEntity, LinkedList<Connection>>();
		
		// Assumes every connection has non-null endpoints; HashMap would accept a null key here,
		// but getConnectionGroup would throw on it.
		for(Connection connection : getConnections())
		{				
			TopologyBasicEntity aSide = connection.getLocalEntity();
		
			if(m_connectionsMap.containsKey(aSide) == false)
			{
				m_connectionsMap.put(aSide, new LinkedList<Connection>());
			}
			
			m_connectionsMap.get(aSide).add(connection);
		
			TopologyBasicEntity bSide = connection.getRemoteEntity();
			
			if(m_connectionsMap.containsKey(bSide) == false)
			{
				m_connectionsMap.put(bSide, new LinkedList<Connection>());
			}
			
			// A connection whose two ends are equal is listed twice for that entity;
			// connectionsSet in getConnectionGroup removes the duplicate.
			m_connectionsMap.get(bSide).add(connection);		
		}		
	}
	
	
	/**
	 * Get all the connection group of an entity.
	 * @param rootEntity entity
	 * @return group of all connections
	 */
	public ConnectionGroup getConnectionGroup(TopologyEntity rootEntity)
	{		
		// Any member of a group that has already been computed returns the cached group, with no
		// new traversal.
		if(m_connectionGroupsMap.containsKey(rootEntity))
		{
			return m_connectionGroupsMap.get(rootEntity);
		}
		
		//set that will hold all the connections
		Set<Connection> connectionsSet = new HashSet<Connection>();
		//set that will hold the instances, related to the connection
		Set<TopologyBasicEntity> blackSet = new HashSet<TopologyBasicEntity>();
		//entities found in the current iteration in which we will search adjacent connections for the next iteration
		Set<TopologyBasicEntity> greySet = new HashSet<TopologyBasicEntity>();
		greySet.add(rootEntity);
		// new "grey" set, for the next ietration
		Set<TopologyBasicEntity> whiteSet = new HashSet<TopologyBasicEntity>();		
		
		// Breadth-first search over the connected component: greySet is the current frontier,
		// whiteSet the next one, and blackSet the entities already visited.
		do{		
			for(TopologyBasicEntity entity : greySet)
			{				
				//load connections for the current instance
				LinkedList<Connection> instanceConnections = m_connectionsMap.get(entity);
				
				//for the current instance, iterate over its connections
				if(instanceConnections != null){
					for(Connection currentConnection : instanceConnections)
					{
						//skip already appeared connection
						if(connectionsSet.contains(currentConnection))
						{
							continue;
						}
						
						connectionsSet.add(currentConnection);
						//get both sides of the connection
						TopologyBasicEntity local = currentConnection.getLocalEntity();
						TopologyBasicEntity remote = currentConnection.getRemoteEntity();
						TopologyBasicEntity newEntity;
						
						// Picks the other end of the connection. For a connection from an entity
						// to itself, remote is chosen, which is the same entity.
						if(local.equals(entity))
						{
							newEntity = remote;
						}else
						{
							newEntity = local;
						}
						
						// Only the current frontier is checked, not blackSet. An entity visited
						// earlier can come back, but all of its connections are already in
						// connectionsSet, so nothing new is added and the loop still ends.
						if(!greySet.contains(newEntity))
						{
							whiteSet.add(newEntity);
						}				
					}
				}
				blackSet.add(entity);
			}
			
			greySet = whiteSet;
			whiteSet = new HashSet<TopologyBasicEntity>();
		} while (greySet.isEmpty() == false);
		
		// The array's runtime type is TopologyBasicEntity[], so it holds any endpoint.
		TopologyBasicEntity[] resultEntities = new TopologyBasicEntity[blackSet.size()];
		
		int i = 0;
		for(TopologyBasicEntity entity : blackSet)
		{
			resultEntities[i] = entity;
			i++;
		}
		
		Connection[] resultConnections = new Connection[connectionsSet.size()];
		i = 0;
		for(Connection connection : connectionsSet)
		{
			resultConnections[i] = connection;
			i++;
		}
		
		// An entity with no connections gets a group holding only itself and no connections.
		ConnectionGroup connectionGroup = new ConnectionGroup(resultEntities, resultConnections);
		for(TopologyBasicEntity entity : connectionGroup.getEntities())
		{
			m_connectionGroupsMap.put(entity, connectionGroup);
		}
		
		return connectionGroup;		
	}
	
	/**
	 * Print the number of topology entities and connections
	 */
	public String toString(){
		// Throws NullPointerException if either array passed to the constructor was null.
		return m_entities.length+" entities, "+m_outgoingConnections.length+" connections";
	}
	
}
