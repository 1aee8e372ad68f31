/*
 * Holds a layout id and an owner id as a composite key, built empty, from the two ids, or by
 * parsing a text of the same shape that hashCode builds; equals and hashCode both use the two ids.
 */
package com.sydalia.portal.model.impl.v22.primaryKeys;

public class LayoutPrimKey
{
	private String layoutId;
	private String ownerId;
	public LayoutPrimKey()
	{
		
	}
	/**
	 * Parses text such as "{layoutId=12, ownerId=7}": splitting on the comma gives "{layoutId=12"
	 * and " ownerId=7}", and stripping the braces, labels and spaces leaves "12" and "7". If
	 * either label is missing, both ids become empty strings; if both labels appear but the text
	 * does not split into exactly two pieces, both ids stay null.
	 */
	public LayoutPrimKey(String oldKey)
	{
		int ind = oldKey.indexOf("layoutId=");
		int ind1 = oldKey.indexOf("ownerId=");
		
		String arr[] = new String[0];
		if(ind != -1 && ind1 != -1)
		{
			arr = oldKey.split(",");
			if(arr.length == 2)
			{
				this.layoutId = arr[0];
				layoutId = layoutId.replace("{", 
									"");
				layoutId = layoutId.replace("layoutId=", 
									"");
				layoutId = layoutId.replace(" ", 
									"");
				this.ownerId = arr[1];
				ownerId = ownerId.replace("}", 
				"");
				ownerId = ownerId.replace("ownerId=", 
				"");
				ownerId = ownerId.replace(" ", 
				"");
			}
		}
		else
		{
			this.layoutId = "";
			this.ownerId = "";
		}
	}
	public LayoutPrimKey(String layoutId,String ownerId)
	{
		this.layoutId = layoutId;
		this.ownerId = ownerId;
	}
	public String getLayoutId()
	{
		return layoutId;
	}
	public void setLayoutId(String groupId)
	{
		this.layoutId = groupId;
	}
	
	
	public String getOwnerId()
	{
		return ownerId;
	}
	public void setOwnerId(String permissionId)
	{
		this.ownerId = permissionId;
	}
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		LayoutPrimKey usersPermissionPrimKey = null;
		try {
			usersPermissionPrimKey = (LayoutPrimKey) obj;
		} catch (ClassCastException cce) {
			return false;
		}
		if(usersPermissionPrimKey.getLayoutId().equals(layoutId) &&
				usersPermissionPrimKey.getOwnerId().equals(ownerId))
			return true;
		else 
			return false;
	}

	public int hashCode() {
		// Builds the same "{layoutId=..., ownerId=...}" shape that the string constructor parses.
		String pk = "{layoutId=" + layoutId + ", ownerId=" + ownerId + "}";
		
		return pk.hashCode();
	}
}
