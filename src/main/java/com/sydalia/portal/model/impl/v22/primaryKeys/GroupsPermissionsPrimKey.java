package com.sydalia.portal.model.impl.v22.primaryKeys;

/**
 * Composite key of a group and a permission; both ids decide equality and the hash.
 */
public class GroupsPermissionsPrimKey
{
	private String groupId;
	private String permissionId;

	public GroupsPermissionsPrimKey(String groupId, String permissionId)
	{
		this.groupId = groupId;
		this.permissionId = permissionId;
	}

	public String getGroupId()
	{
		return groupId;
	}

	public void setGroupId(String groupId)
	{
		this.groupId = groupId;
	}

	public String getPermissionId()
	{
		return permissionId;
	}

	public void setPermissionId(String permissionId)
	{
		this.permissionId = permissionId;
	}

	/**
	 * Equal only when every id matches; null and objects of other types give false.
	 */
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		GroupsPermissionsPrimKey key = null;
		try {
			key = (GroupsPermissionsPrimKey) obj;
		} catch (ClassCastException cce) {
			return false;
		}
		return toString().equals(key.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * Text form of the key, e.g. {groupId=..., permissionId=...}.
	 */
	public String toString() {
		return "{groupId=" + groupId + ", permissionId=" + permissionId + "}";
	}
}
