/*
 * Statistics table of type AVAILABILITY that defaults its tablespace size to small and uses the
 * availability filegroup element. After the generic statistics checks, it also requires the
 * mandatory availability columns.
 */
package com.sydalia.shared.ddml.tables;

import org.jdom.Element;

public class AvailabilityTable extends StatisticsTable {
    
    public static final String REAL_AVAILABILITY_COL = "REAL_AVAILABILITY_AVG";
    public static final String AVAIL_WITH_DOWNTIME_COL = "AVAIL_WITH_DOWNTIME_AVG";
    public static final String REAL_UNAVAILABILITY_COL = "REAL_UNAVAILABILITY_SUM";
    public static final String UNAVAIL_WITH_DOWNTIME_COL = "UNAVAIL_WITH_DOWNTIME_SUM";
    
    /**
     * Only the real-availability and availability-with-downtime columns are required here; the
     * inherited checkColumnsValidity checks each row.
     */
    protected static String[][] availMandatoryColumns = {{REAL_AVAILABILITY_COL, "INTEGER",  "AVG", "3", "FALSE"},
					   {AVAIL_WITH_DOWNTIME_COL, "INTEGER",  "AVG", "3", "TRUE"}};
    
    public AvailabilityTable(Element inputTable) {
        super(inputTable);
        tbsSize = "small";
    }
    
    @Override
    protected void validate(Element table) {
        
        // table validation according to the common generic rules
        super.validate(table); 
        
        // Checking common stats columns existence and validity
        checkColumnsValidity(availMandatoryColumns);
    }
    
    @Override
    public String getTableType() {
        return "AVAILABILITY";
    }  
    
    @Override
    protected String getTableTypeElementName() {
        return "availability-fg-name";
    }
}
