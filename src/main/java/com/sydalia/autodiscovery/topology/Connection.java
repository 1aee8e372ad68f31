/*
 * Defines a cloneable link between a local and a remote topology entity with a settable direction,
 * plus enums for the direction, the kinds of instance connection, and the ways connections are
 * grouped.
 */
package com.sydalia.autodiscovery.topology;

public interface Connection extends TopologyBasicEntity,Cloneable{

	public ConnectionDirection getDirection();
	public void setDirection(ConnectionDirection direction);
	public TopologyBasicEntity getLocalEntity();
	public TopologyBasicEntity getRemoteEntity();
	public void setRemoteEntity(TopologyBasicEntity remoteEntity);
	public void setLocalEntity(TopologyBasicEntity localEntity);
	public Object clone();


	public enum ConnectionDirection{
		INCOMING, OUTGOING, ALL
	}
	
	public enum InstanceConnectionType{
		INSTANCE_INSTANCE, INSTANCE_REGISTERED_SERVER, INSTANCE_NON_REGISTERED_SERVER, INSTANCE_ALL
	}

	public enum ConnectionGroupingMethod {
		NO_GROUP,
		GROUP_BY_TARGET_ENTITY,
		GROUP_UNKNOWN_BY_SERVER
	}
	
}
