/*
 * Stores the fields that all topology entities share: a database id, a discovery status, and
 * creation and modification timestamps, each behind a plain getter and setter. Subclasses supply
 * getType, and the constructor that takes a status passes it to setDiscoveryStatus.
 */
package com.sydalia.autodiscovery.topology;

import java.io.Serializable;

/**
 * Skeletal implementation for TopologyBasicEntity
 */
public abstract class AbstractTopologyBasicEntity implements TopologyBasicEntity, Serializable {

	private static final long serialVersionUID = 3289466200822935732L;
	
	/**
	 * Stays null until setId is called; nothing in this class assigns it.
	 */
	private Long m_id;
	private TopologyEntity.DiscoveryStatus m_discoveryStatus;
	/**
	 * Both timestamps are kept exactly as passed to their setters, which take millisecond values,
	 * and are null until set.
	 */
	private Long createTime;
	private Long modifyTime;
	private TopologyEntity.Type m_type;

	protected AbstractTopologyBasicEntity(){
  	}
	/**
	 * 
	 * @param discoveryStatus	discovery status
	 */
	protected AbstractTopologyBasicEntity(TopologyEntity.DiscoveryStatus discoveryStatus){
		setDiscoveryStatus(discoveryStatus);
	}
	/**
	 * 
	 * @return discovery status
	 */
	public TopologyEntity.DiscoveryStatus getDiscoveryStatus(){
		return m_discoveryStatus;
	}
	
	public abstract TopologyEntity.Type getType();
	
	public void setType(TopologyEntity.Type type){
		m_type = type;
	}

	/**
	 * Set the discovery status value.
	 * @param discoveryStatus	discovery status
	 */
	public void setDiscoveryStatus(TopologyEntity.DiscoveryStatus discoveryStatus){
		m_discoveryStatus = discoveryStatus;
	}

	public Long getId() {
		return m_id;
	}

	public void setId(Long _id) {
		m_id = _id;
	}
	
	public Long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Long timeInMillis) {
		createTime = timeInMillis;		
	}

	public Long getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(Long timeInMillis) {
		modifyTime = timeInMillis;		
	}

}
