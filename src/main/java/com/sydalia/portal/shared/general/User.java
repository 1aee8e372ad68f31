package com.sydalia.portal.shared.general;

import com.liferay.portal.service.UserGroupLocalServiceUtil;
import com.liferay.portal.util.PortalUtil;

import java.util.List;
import java.util.TimeZone;

import javax.portlet.PortletRequest;

/**
 * The portal user of a request.
 */
public class User
{
	private com.liferay.portal.model.User m_user;

	/**
	 * @throws IllegalStateException if no user is logged in to the portal
	 */
	public User(PortletRequest request)
	{
		try {
			m_user = PortalUtil.getUser(request);
		} catch (Exception e) {
			throw new IllegalStateException("Failed to get the portal user of the request", e);
		}
		if (m_user == null) {
			throw new IllegalStateException("No user is logged in");
		}
	}

	/**
	 * @return the user groups (com.liferay.portal.model.UserGroup) the user belongs to
	 */
	public List getGroupList()
	{
		try {
			return UserGroupLocalServiceUtil.getUserUserGroups(m_user.getUserId());
		} catch (Exception e) {
			throw new IllegalStateException("Failed to get the user groups of user " + m_user.getUserId(), e);
		}
	}

	/**
	 * @return the time zone set for the user in the portal
	 */
	public TimeZone getTimeZone()
	{
		return m_user.getTimeZone();
	}
}
