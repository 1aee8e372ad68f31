package com.sydalia.shared.ddml.tables;

import com.sydalia.shared.ddml.indexes.StatisticsTableIndex;

import org.jdom.Element;

public class SummaryTable extends StatisticsTable{
    
    protected String m_tableType;
    protected Table m_parentTable;
    
    // Instantiate table according to the summary level
    public SummaryTable(Element inputTable, String statsTableName) {
        // The summary level comes from the input element; each index takes that level's suffix in
        // place of its own.
        super(inputTable);
        
        // Summary tables are never loaded per level.
        setLoadLevelTab(false);
        
        for (int currentIndexNum=0; currentIndexNum<m_indices.size();currentIndexNum++){
            
            StatisticsTableIndex currentIndex = (StatisticsTableIndex)m_indices.get(currentIndexNum);
            currentIndex.replaceSuffix(this.getLevelString( this.getSummaryLevel() ));
            
        }
        
    }
    
    //calculate next summary level table based on the parents summary level
    public String getNextLevelTableName(){
        StatisticsTable statTable = null;
        statTable = (StatisticsTable) this.m_parentTable;
        if(statTable.getSummaryLevelTables() != null){//a list of levels exist in the summary table
            for (int i=0; i<statTable.getSummaryLevelTables().length-1; i++){
                // Null entries are skipped; a level that was removed leaves a gap in the array.
                if (statTable.getSummaryLevelTables()[i]==null){
                    
                }//next index must be used because table above null means there isn't a table below table on list
                else if (statTable.getSummaryLevelTables()[i].getName().equals(this.getName())){
                    // Skips removed levels; if every later entry is null there is no next level.
                    while(statTable.getSummaryLevelTables()[i+1] ==null){ //search first not null table(in case more tables were deleted)
                        i=i+1;
                        if (i==statTable.getSummaryLevelTables().length-1)//in case last one in the list was null
                            return null;
                    }
                    return statTable.getSummaryLevelTables()[i+1].getName();
                    
                }
                
            }
        }
        return null;
    }
    //calculate previous summary level table based on the parents summary level
    //take the table name as a parameter
    public String getPreviousLevelTableName(String currentLevelTableName){
        //used for rows insertion (multi-level summary table)
        String tmpName = null;
        if (currentLevelTableName==null )
            return null;
        StatisticsTable statTable = null;
        statTable = (StatisticsTable) this.m_parentTable;
        
        if(currentLevelTableName.endsWith("_M")){
            tmpName = currentLevelTableName.substring(0, (currentLevelTableName.lastIndexOf("_")));
            return tmpName + "_D";
        }
        
        if (statTable.getSummaryLevelTables()!= null){//a list of levels exist in the summary table
            // Scans from the end. If no non-null entry precedes the match, the parent's name
            // comes back.
            for (int i=statTable.getSummaryLevelTables().length-1; i>=0; i--){                
                if (statTable.getSummaryLevelTables()[i]==null){                      
                          
                }//next index must be used because table above null means there isn't a table below table on list
                else if (statTable.getSummaryLevelTables()[i].getName().equals(currentLevelTableName)){                 
                    if (i==0)
                        return statTable.getName();//the previous table is the parent table
                    // Steps back over null gaps; reaching index 0 gives the parent's name.
                    while(statTable.getSummaryLevelTables()[i-1] ==null){ //search first not null table(in case more tables were deleted)
                        i=i-1;
                        if (i==0)//in case last one in the list was null (meaning this is the first)
                            return statTable.getName(); 
                        
                    }
                    return statTable.getSummaryLevelTables()[i-1].getName();
                    
                }
                
            }
        }
        return null;
    }
    //calculate next summary level table based on the parents summary level
    //take the table name as a parameter
    public String getNextLevelTableName(String currentTableName){
        
        if (currentTableName==null )
            return null;
        StatisticsTable statTable = null;
        statTable = (StatisticsTable) this.m_parentTable;
        
        if (statTable.getSummaryLevelTables()!= null){//a list of levels exist in the summary table
            for (int i=0; i<statTable.getSummaryLevelTables().length-1; i++){                
                if (statTable.getSummaryLevelTables()[i]==null){                      
                          
                }//next index must be used because table above null means there isn't a table below table on list
                else if (statTable.getName().equals(currentTableName)){                 
                      return statTable.getSummaryLevelTables()[i].getName();//the next table is the first one in the list
                }
                else if (statTable.getSummaryLevelTables()[i].getName().equals(currentTableName)){                 
                        
                    while(statTable.getSummaryLevelTables()[i+1] ==null){ //search first not null table(in case more tables were deleted)
                        i=i+1;
                        if (i==statTable.getSummaryLevelTables().length-1)//in case last one in the list was null
                            return null; 
                    }
                    return statTable.getSummaryLevelTables()[i+1].getName(); 
                    
                }
                
            }
        }
        return null;
    }

    /**
     * @see com.sydalia.shared.ddml.tables.Table#setIgnoreOnLoad(java.lang.String)
     */
    protected void setIgnoreOnLoad(String inputIgnoreOnLoad) {

        //Summary Table is never to be loaded
        m_ignoreOnLoad = true;
    }

    /**
     * @see com.sydalia.shared.ddml.tables.Table#checkColumnsValidity(java.lang.String[][])
     */
    protected void checkColumnsValidity(String[][] columnsData) {
        //no column check for summary tables
        return;
    }

    /**
     * @see com.sydalia.shared.ddml.tables.Table#getTableType()
     */
    public String getTableType() {
        return m_tableType;
    }    
    
//  getters and setters
    public void setTableType(String type) {
    	m_tableType = type;
    }
    
    public Table getParentTable() {
    	return m_parentTable;
    }

    public void setParentTable(Table parentTable) {
    	m_parentTable = parentTable;
    }
}
