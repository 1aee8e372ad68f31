/*
 * Statistics table of type ENVIRONMENT that keeps all the generic statistics validation and only
 * names its filegroup element environment-fg-name.
 */
package com.sydalia.shared.ddml.tables;

import org.jdom.Element;

public class EnvironmentTable extends StatisticsTable {
    
    public EnvironmentTable(Element inputTable) {
        super(inputTable);
    }
    
    @Override
    public String getTableType() {
        return "ENVIRONMENT";
    }      
    @Override
    protected String getTableTypeElementName() {
        return "environment-fg-name";
    }
}
