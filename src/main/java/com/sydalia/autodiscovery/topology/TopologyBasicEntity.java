/*
 * Shared bookkeeping for every topology entity: timestamps, id, discovery status, type and server
 * name. TopologySnapshot keys its HashMaps by these entities, so equals and hashCode decide
 * grouping.
 */
package com.sydalia.autodiscovery.topology;

public interface TopologyBasicEntity {
	public Long getCreateTime();
	public void setCreateTime(Long aCreateTime);
	public Long getModifyTime();
	public void setModifyTime(Long aModifyTime);
	public Long getId();
	public void setId(Long aId);
	public TopologyEntity.DiscoveryStatus getDiscoveryStatus();
	public void setDiscoveryStatus(TopologyEntity.DiscoveryStatus aDiscoveryStatus);	
	public TopologyEntity.Type getType();
	public void setType(TopologyEntity.Type aType);
	public String getServerName();
}
