package com.sydalia.portal.model.impl.v22.primaryKeys;

/**
 * Composite key of a group and a user group; both ids decide equality and the hash.
 */
public class GroupsUserGroupsPrimKey
{
	private String groupId;
	private String userGroupId;

	public GroupsUserGroupsPrimKey(String groupId, String userGroupId)
	{
		this.groupId = groupId;
		this.userGroupId = userGroupId;
	}

	public String getGroupId()
	{
		return groupId;
	}

	public void setGroupId(String groupId)
	{
		this.groupId = groupId;
	}

	public String getUserGroupId()
	{
		return userGroupId;
	}

	public void setUserGroupId(String userGroupId)
	{
		this.userGroupId = userGroupId;
	}

	/**
	 * Equal only when every id matches; null and objects of other types give false.
	 */
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		GroupsUserGroupsPrimKey key = null;
		try {
			key = (GroupsUserGroupsPrimKey) obj;
		} catch (ClassCastException cce) {
			return false;
		}
		return toString().equals(key.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * Text form of the key, e.g. {groupId=..., userGroupId=...}.
	 */
	public String toString() {
		return "{groupId=" + groupId + ", userGroupId=" + userGroupId + "}";
	}
}
