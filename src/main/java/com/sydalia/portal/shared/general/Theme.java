package com.sydalia.portal.shared.general;

import java.awt.Color;

/**
 * Display settings of the portal theme that the chart and table renderers use: the portlet
 * background and foreground colors and the path of the theme images.
 */
public class Theme
{
	private Color m_clrPortletBg;
	private Color m_clrPortletFg;
	private String m_strImagesPath;

	public Theme(Color clrPortletBg, Color clrPortletFg, String strImagesPath)
	{
		m_clrPortletBg = clrPortletBg;
		m_clrPortletFg = clrPortletFg;
		m_strImagesPath = strImagesPath;
	}

	public Color getPortletBg()
	{
		return m_clrPortletBg;
	}

	public Color getPortletFg()
	{
		return m_clrPortletFg;
	}

	public String getImagesPath()
	{
		return m_strImagesPath;
	}
}
