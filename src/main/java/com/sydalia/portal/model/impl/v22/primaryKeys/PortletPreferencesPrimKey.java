package com.sydalia.portal.model.impl.v22.primaryKeys;

/**
 * Composite key of one portlet's preferences on one layout of one owner; all three ids decide
 * equality and the hash.
 */
public class PortletPreferencesPrimKey
{
	private String portletId;
	private String layoutId;
	private String ownerId;

	public PortletPreferencesPrimKey(String portletId, String layoutId, String ownerId)
	{
		this.portletId = portletId;
		this.layoutId = layoutId;
		this.ownerId = ownerId;
	}

	public String getPortletId()
	{
		return portletId;
	}

	public void setPortletId(String portletId)
	{
		this.portletId = portletId;
	}

	public String getLayoutId()
	{
		return layoutId;
	}

	public void setLayoutId(String layoutId)
	{
		this.layoutId = layoutId;
	}

	public String getOwnerId()
	{
		return ownerId;
	}

	public void setOwnerId(String ownerId)
	{
		this.ownerId = ownerId;
	}

	/**
	 * Equal only when every id matches; null and objects of other types give false.
	 */
	public boolean equals(Object obj) {
		if(obj == null)
			return false;
		PortletPreferencesPrimKey key = null;
		try {
			key = (PortletPreferencesPrimKey) obj;
		} catch (ClassCastException cce) {
			return false;
		}
		return toString().equals(key.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * Text form of the key, e.g. {portletId=..., layoutId=..., ownerId=...}.
	 */
	public String toString() {
		return "{portletId=" + portletId + ", layoutId=" + layoutId + ", ownerId=" + ownerId + "}";
	}
}
