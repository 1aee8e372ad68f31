/*
 * Supplies the Base tokens to Portlet. Ids containing "WAR_i3v8_Base" are selected for upgrade and
 * renamed to use "WAR_i3v85_Base", and the request file is read from the "i3v85_Base" webapp
 * directory.
 */
package com.sydalia.portal.portlets.upgrade.v8tov85;

import com.sydalia.portal.portlets.upgrade.Preferences;

import org.jdom.Element;

public class PortletsBase extends Portlet {
	
	/**
	 * This is public because Portlets filters preference rows with it before any instance exists.
	 */
	public static final String I3V8_PORTLET_WAR_NAME = "WAR_i3v8_Base";

	private static final String I3V85_PORTLET_WAR_NAME = "WAR_i3v85_Base";

	public PortletsBase(String oldPortletId, String sourceAdapterName,
			Element sourceDataSource, String destinationAdapterName,
			Element destinationDataSource, Preferences preferences, String layoutId, String ownerId) {
		super(oldPortletId, sourceAdapterName, sourceDataSource,
				destinationAdapterName, destinationDataSource, preferences, layoutId, ownerId);
	}
	
	@Override
	public String getI3v8WarName() {
		return PortletsBase.I3V8_PORTLET_WAR_NAME;
	}

	@Override
	public String getI3v85WarName() {
		return PortletsBase.I3V85_PORTLET_WAR_NAME;
	}

	@Override
	protected String getPortletWarExtention() {
		return "i3v85_Base";
	}

}
