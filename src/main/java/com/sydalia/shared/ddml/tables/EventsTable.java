/*
 * Events table with PW_ names. setName installs an accepting pattern (a four-character shortcut
 * and a rest of 2 to 22 characters) and an exclusion pattern for names ending in an underscore
 * plus a one-letter suffix. It then defers to the base name check.
 */
package com.sydalia.shared.ddml.tables;

import org.jdom.Element;

public class EventsTable extends NonStatisticsTable {

	private static final String eventsTableNameRegExpS = "^(PW)_([A-Z|0-9]{4})_([A-Z|0-9|_]{2,22})$";
    private static final String excludeEventsTableNameRegExpS = "^PW_([A-Z|0-9]{4})_([A-Z|0-9|_]{2,20})_[H|T|D|W|M|B]$";

	public EventsTable(Element inputTable) {
		super(inputTable);
	}

	@Override
	protected void setName(String inputName) {

		tableNameRegExpS = eventsTableNameRegExpS;
		excludeTableNameRegExpS = excludeEventsTableNameRegExpS;

		super.setName(inputName);
	}
	@Override
	public String getTableType() {
		return "EVENTS";
	}  

    @Override
    protected String getTableTypeElementName() {
        return "events-fg-name";
    }
    
}
