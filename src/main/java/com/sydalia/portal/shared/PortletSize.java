package com.sydalia.portal.shared;

/**
 * Width and height of a portlet, in pixels.
 */
public class PortletSize
{
	public final int intWidth;
	public final int intHeight;

	public PortletSize(int intWidth, int intHeight)
	{
		this.intWidth = intWidth;
		this.intHeight = intHeight;
	}
}
