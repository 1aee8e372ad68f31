/*
 * Builds the Table subclass for a <table-definition> element, chosen by its case-insensitive type
 * attribute and, for STATISTICS and ENVIRONMENT, by the table name's ending; a missing or
 * unrecognised type is logged and gives null, so callers must check for null.
 */
package com.sydalia.shared.ddml.tables;

import com.sydalia.shared.ddml.DdmlLogger;

import org.jdom.Element;

public class TablesFactory {

    public static Table createTable(Element inputTable) {

        String type = inputTable.getAttributeValue("type");

        if (type == null) {
            DdmlLogger.println("Error: Missing type attribute in <table-definition> tag.");
            return null;
        } else if (type.equalsIgnoreCase("STATISTICS")) {
        	// The suffix test is case-sensitive: a name such as "CPU_S" gives an StsTable, while
        	// "CPU" or "CPU_s" gives a plain StatisticsTable.
        	if(inputTable.getAttributeValue("name").endsWith("_S")){
        		return new StsTable(inputTable);
        	}
        	else{
        		return new StatisticsTable(inputTable);
        	}
        } else if (type.equalsIgnoreCase("ENVIRONMENT")) {
        	// Same "_S" rule as for statistics tables.
        	if(inputTable.getAttributeValue("name").endsWith("_S")){
        		return new StsEnvironmentTable(inputTable);
        	}
        	else{
        		return new EnvironmentTable(inputTable);
        	}
        } else if (type.equalsIgnoreCase("AVAILABILITY")) {
            return new AvailabilityTable(inputTable);
        } else if (type.equalsIgnoreCase("EVENTS") || type.equalsIgnoreCase("PWOTHER")) {
            return new EventsTable(inputTable);
        } else if (type.equalsIgnoreCase("INTERNAL") || type.equalsIgnoreCase("TUNER") || type.equalsIgnoreCase("HISTORY")) {
            return new InternalTable(inputTable);
        } else if (type.equalsIgnoreCase("NORMALIZED")) {
            return new NormalizedTable(inputTable);
        } else if (type.equalsIgnoreCase("FREE")) {
            return new FreeTable(inputTable);
        } else if (type.equalsIgnoreCase("DIMENSION")) {
            return new DimensionTable(inputTable);
        } else {
            DdmlLogger.println("Error: Encountered invalid table type: " + type + ". Expected: "
                    + "STATISTICS, ENVIRONMENT, AVAILABILITY, EVENTS, DIMENSION, PWOTHER or INTERNAL.");
            return null;
        }

    }

}
