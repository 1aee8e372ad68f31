package com.sydalia.portal.model.impl.v22.primaryKeys;

/**
 * Composite key of a user and a group; both ids decide equality and the hash.
 */
public class UsersGroupsPrimKey
{
	private String userId;
	private String groupId;

	public UsersGroupsPrimKey(String userId, String groupId)
	{
		this.userId = userId;
		this.groupId = groupId;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getGroupId()
	{
		return groupId;
	}

	public void setGroupId(String groupId)
	{
		this.groupId = groupId;
	}

	/**
	 * Equal only when every id matches; null and objects of other types give false.
	 */
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		UsersGroupsPrimKey key = null;
		try {
			key = (UsersGroupsPrimKey) obj;
		} catch (ClassCastException cce) {
			return false;
		}
		return toString().equals(key.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * Text form of the key, e.g. {userId=..., groupId=...}.
	 */
	public String toString() {
		return "{userId=" + userId + ", groupId=" + groupId + "}";
	}
}
