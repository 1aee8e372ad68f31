/*
 * Dimension table definition. validate runs the generic non-statistics checks, forces a large
 * tablespace and verifies the hash and received-timestamp columns. It then adds a generated unique
 * clustered primary index on the hash column, unless an index of that name already exists for the
 * table's DBMS. setName installs the dimension naming pattern before the base check, and the table
 * uses the STS filegroup element.
 */
package com.sydalia.shared.ddml.tables;

import com.sydalia.shared.dbms.utils.BooleanUtil;
import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.columns.Column;
import com.sydalia.shared.ddml.indexes.Index;
import com.sydalia.shared.ddml.indexes.IndicesFactory;

import org.jdom.Element;

public class DimensionTable extends NonStatisticsTable {

    /**
     * Accepts PS_ or PW_, then a four-character shortcut, then a rest of 2 to 22 characters;
     * PS_ABCD_USERS matches.
     */
    private static final String dimensionTableNameRegExpS = "^(P[S|W])_([A-Z|0-9]{4})_([A-Z|0-9|_]{2,22})$";
    
    public static final String HASH_VALUE_COL = "HASH";
    public static final String RECIEVED_TIMESTAMP_COL = "RECIEVED_TIMESTAMP";

    /**
     * Each row holds the column suffix appended to the shortcut, the data type, the expected
     * length, the length shown in the error message, and whether nulls are allowed. The length is
     * parsed only for columns that require one.
     */
    protected static String[][] dimensionMandatoryColumns = {{ HASH_VALUE_COL, "INTEGER",  "19", "19", "FALSE"},
                                                    { RECIEVED_TIMESTAMP_COL,  "TIMESTAMP" , "DATE" , null,  "FALSE"}};
    
    
    
    public DimensionTable(Element inputTable) {
        super(inputTable);
    }

    @Override
    public String getTableType() {
		return "DIMENSION";
	}
    /*
     * This method validates the column configuration of the table.
     */
    @Override
    protected void validate(Element table)  {  	

        // table validation according to the common generic rules
        super.validate(table);
        
        // Set after super.validate, so the large size replaces any size the generic validation
        // set.
        setTablespaceSize("large");
        setTablespace();

        //Initial dimension table validations
        //---------------------------------------
        //Checking common dimension columns existence
        this.checkColumnsValidity(dimensionMandatoryColumns);

        // Synthetic index-definition element. For shortcut ABCD it is named IW_ABCD_HASH, is
        // unique, primary and clustered, carries SQL Server's IGNORE_DUP_KEY option and sorts on
        // ABCD_HASH ASC.
        Element uniqueIndex = new Element("index-definition");
        //add index columns
        String indexName = "IW_"+this.getShortcut()+"_"+HASH_VALUE_COL;
        uniqueIndex.setAttribute("name", indexName);
        uniqueIndex.setAttribute("unique", "TRUE");
        uniqueIndex.setAttribute("primary", "TRUE");
        uniqueIndex.setAttribute("clustered", "TRUE");
        uniqueIndex.setAttribute("mssql-additional-clause", "IGNORE_DUP_KEY");
        uniqueIndex.setAttribute("columns-order", this.getShortcut()+"_"+HASH_VALUE_COL+" "+"ASC");

    	// The index is always built, but it is added only when no index with the same name exists
    	// for the current DBMS. A definition already present therefore takes precedence, and no
    	// duplicate is added.
    	Index ind = IndicesFactory.createIndex(uniqueIndex,this);
    	Index existInd = getIndex(indexName, this.getDbms());
    	
    	if(existInd == null)
    	{
    		m_indices.add(ind);
    	}
    }
    
    @Override
    protected void setName(String inputName) {

		tableNameRegExpS = dimensionTableNameRegExpS;

		super.setName(inputName);
	}

    /**
     * This method checks the validity of the mandatory columns of the
     * dimension table.
     */
    private void checkColumnsValidity(String[][] columnsData) {
        for (int i = 0; i < columnsData.length; i++) {
            // Looks the column up as shortcut_suffix, for example ABCD_HASH; a missing column is
            // reported and its remaining checks are skipped.
            Column currentColumn = getColumn(getShortcut() + "_" + columnsData[i][0]);
            if (currentColumn == null) {
                // Each failure only logs and clears valid, so one pass reports every problem
                // instead of stopping at the first.
                DdmlLogger.println("Error: The " + getTableType() + " Table \"" + getName() + 
                             "\" must include the \"" + getShortcut() + "_" + columnsData[i][0] + "\" column.");
                valid = false;
            } else {
                // checking the data type
                 if (!(currentColumn.getDataType().equals(columnsData[i][1]))) {
                     DdmlLogger.println("Error: The column \"" + currentColumn.getName() + 
                                  "\" in " + getTableType() + " Table \"" + getName() + 
                                  "\" must be of data type \"" + columnsData[i][1] + "\".");
                     valid = false;
                 }
                
                 // checking the data length - if needed
                 if (currentColumn.requiresDataLength() &&
                     currentColumn.getDataLength().intValue() != Integer.parseInt(columnsData[i][2])) {
                     DdmlLogger.println("Error: The data length of column \"" + currentColumn.getName() + 
                                  "\" in " + getTableType() + " Table \"" + getName() + 
                                  "\" should be \"" + columnsData[i][3] + "\".");
                     valid = false;
                 }            
                
                 // checking if null is accepted by the column
                 if (currentColumn.isNullable() != BooleanUtil.convertBooleanStringToBoolean(columnsData[i][4])) {
                     DdmlLogger.println("Error: The column \"" + currentColumn.getName() + 
                                  "\" must " + (currentColumn.isNullable() ? "not" : "") +
                                  " accept nulls.");
                     valid = false;
                 }            
            }
        }
    }    

    @Override
    protected String getTableTypeElementName() {
   	    //p+w tables are located in the STS file group
        return "sts-fg-name";
    }

}
