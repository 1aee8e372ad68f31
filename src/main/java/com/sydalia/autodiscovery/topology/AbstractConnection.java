/*
 * Holds a directed link between a local and a remote topology entity, kept in plain fields that
 * the constructor or setters fill. It reports its server name through the local entity and renders
 * itself by joining both entities' text around an arrow that shows the direction.
 */
package com.sydalia.autodiscovery.topology;

public abstract class AbstractConnection extends AbstractTopologyEntity implements Connection {
    
    private static final long serialVersionUID = 3411214175335675526L;
    private TopologyBasicEntity m_localEntity;
    private TopologyBasicEntity m_remoteEntity;
    private ConnectionDirection m_direction;

    protected AbstractConnection() {
        super();
    }

	public AbstractConnection(TopologyBasicEntity localEntity,
			TopologyBasicEntity remoteEntity, ConnectionDirection direction,
			DiscoveryStatus discoveryStatus) {
		super(discoveryStatus);
		m_localEntity = localEntity;
		m_remoteEntity = remoteEntity;
		m_direction = direction;
    }
	
	public Type getType(){
		return Type.CONNECTION;
	}
	
	/**
	 * Delegates to the local entity, so the local entity must be set before this is called.
	 */
	public String getServerName(){
		return m_localEntity.getServerName();
	}
	
	public TopologyBasicEntity getLocalEntity() {
		return m_localEntity;
	}

	public TopologyBasicEntity getRemoteEntity() {
		return m_remoteEntity;
	}

	public ConnectionDirection getDirection() {
		return m_direction;
	}
	
	public void setDirection(ConnectionDirection direction){
		m_direction = direction;
	}
	
	public String toString(){

		StringBuffer strBuff = new StringBuffer();

		if(m_localEntity != null){
		    strBuff.append(m_localEntity.toString());
		}

		// Only INCOMING gets the left arrow; OUTGOING and ALL both print ==>, e.g. entity A with
		// direction ALL to B prints A==>B. The direction must be non-null here.
		if(m_direction.equals(ConnectionDirection.INCOMING)){
		    strBuff.append("<==");
		} else{
		    strBuff.append("==>");
		}

		if(m_remoteEntity != null ){
		    strBuff.append(m_remoteEntity.toString());
		}
		return strBuff.toString();
	}
	
	public Object clone(){
		try {
		    // Object.clone makes a shallow copy, so the copy shares the same local and remote
		    // entity objects and the same property set as this one.
		    return super.clone();
		} catch (CloneNotSupportedException e) {
			// should not happen
			return new RuntimeException("Clone not supported",e);
		}
	}
	public void setRemoteEntity(TopologyBasicEntity remoteEntity) {
		m_remoteEntity = remoteEntity;
	}
	public void setLocalEntity(TopologyBasicEntity localEntity) {
		m_localEntity = localEntity;
	}
}
