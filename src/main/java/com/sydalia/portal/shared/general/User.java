package com.sydalia.portal.shared.general;

import com.liferay.portal.service.UserGroupLocalServiceUtil;
import com.liferay.portal.util.PortalUtil;

import java.io.Serializable;
import java.util.List;
import java.util.TimeZone;

import javax.portlet.PortletRequest;

/**
 * The portal user of a request.
 */
public class User
{
	/**
	 * Name of the user's custom (expando) attribute that holds the width, in pixels, of a
	 * maximized portlet.
	 */
	public static final String PORTLET_MAXIMIZED_WIDTH_ATTRIBUTE = "portletMaximizedWidth";

	/**
	 * Width used when the user has no width of their own.
	 */
	public static final int DEFAULT_PORTLET_MAXIMIZED_WIDTH = 944;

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

	/**
	 * @return the width, in pixels, of a maximized portlet for this user: the user's
	 *         portletMaximizedWidth attribute, or DEFAULT_PORTLET_MAXIMIZED_WIDTH when it is not
	 *         set or not a positive number
	 */
	public int getPortletMaximizedWidth()
	{
		Serializable value = null;
		try {
			value = m_user.getExpandoBridge().getAttribute(PORTLET_MAXIMIZED_WIDTH_ATTRIBUTE);
		} catch (Exception e) {
			return DEFAULT_PORTLET_MAXIMIZED_WIDTH;
		}
		if (value == null) {
			return DEFAULT_PORTLET_MAXIMIZED_WIDTH;
		}
		try {
			int width = Integer.parseInt(value.toString().trim());
			return (width > 0) ? width : DEFAULT_PORTLET_MAXIMIZED_WIDTH;
		} catch (NumberFormatException nfe) {
			return DEFAULT_PORTLET_MAXIMIZED_WIDTH;
		}
	}
}
