/*
 * Supplies the business views tokens to Portlet. Ids containing "WAR_businessviews" are selected
 * for upgrade and renamed to use "WAR_businessviewsI3v85", and the request file is read from the
 * "business-views-I3v85" webapp directory.
 */
package com.sydalia.portal.portlets.upgrade.v8tov85;

import com.sydalia.portal.portlets.upgrade.Preferences;

import org.jdom.Element;

public class PortletsBViews extends Portlet {
	
	/**
	 * This is public because Portlets filters preference rows with it before any instance exists.
	 */
	public static final String I3V8_PORTLET_WAR_NAME = "WAR_businessviews";

	private static final String I3V85_PORTLET_WAR_NAME = "WAR_businessviewsI3v85";

	public PortletsBViews(String oldPortletId, String sourceAdapterName,
			Element sourceDataSource, String destinationAdapterName,
			Element destinationDataSource, Preferences preferences, String layoutId, String ownerId) {
		super(oldPortletId, sourceAdapterName, sourceDataSource,
				destinationAdapterName, destinationDataSource, preferences, layoutId, ownerId);
	}

	@Override
	public String getI3v8WarName() {
		return PortletsBViews.I3V8_PORTLET_WAR_NAME;
	}

	@Override
	public String getI3v85WarName() {
		return PortletsBViews.I3V85_PORTLET_WAR_NAME;
	}

	@Override
	protected String getPortletWarExtention() {
		return "business-views-I3v85";
	}

}
