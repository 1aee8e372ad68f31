/*
 * Models a statistics definition read from a statistics-definition XML element and generates SQL
 * Server T-SQL to create or drop it. The constructor stores the mother table and the option
 * attributes, then validate checks the tag, the name and the whitespace-separated column list, and
 * records version bounds. Validation failures are logged and clear valid rather than throwing.
 * Both generators return an empty string unless isUpgradeRequired accepts the DBMS, installation
 * type and version. Both use the given table name as the target, or the mother table's name when
 * it is null.
 */
package com.sydalia.shared.ddml.statistics;

import com.sydalia.shared.ddml.DatabaseEntity;
import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.ParametersLoader;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.jdom.Attribute;
import org.jdom.Element;

@SuppressWarnings("unchecked")
public class Statistics extends DatabaseEntity {
    
    protected String name;
    protected ArrayList<String> columns;

    public static final String statisticsS = "statistics-definition";
    public static final String statisticsColumnsS = "statistics-columns";
    public static final String norecomputeS = "norecompute";
    public static final String samplePercentS = "sample-percent";
    
    protected Table motherTable;
    protected String motherTableName;
    protected String samplePercent;
    protected String norecompute;
    
    public static final String tableNameS = "table-name";
    public static final String nameS = "name";
    protected static final String typeS = "type";
    protected boolean limitedValidation;
    /**
     * Accepts one uppercase letter, or an uppercase letter followed by 1 to 128 uppercase letters,
     * digits or underscores; STAT_1 matches, stat_1 does not. setName sets this field to null
     * after checking.
     */
    protected String statisticsNameRegExpS = "^([A-Z]|([A-Z][A-Z|0-9|_]{1,128}))$";
    protected String columnsStringInFile;

    /**
     * This method validated the statistics begin tag.
     */
    @Override
    protected void validate(Element statistics) {

        // The tag name is compared case-insensitively, and a mismatch is logged and clears valid.
        // Validation still continues, so attribute problems are reported as well.
        if (!statistics.getName().equalsIgnoreCase(statisticsS)) {
            DdmlLogger.println("Error: Encountered invalid tag: <" + statistics.getName() + ">. Expected: <" + statisticsS + "> tag.");
            valid = false;
        }
        super.validateEntity(statistics);

        setName(statistics.getAttributeValue(nameS));

        setStatisticsNameRegExpSColumns(statistics.getAttributeValue(statisticsColumnsS));

        // set version bounds
        setVersion(statistics.getAttributeValue("version"),
                statistics.getAttributeValue("version-greater"),
                statistics.getAttributeValue("version-less"),
                statistics.getAttributeValue("version-greater-equal"));
    }
    
    @Override
    protected void validateEntity(Element databaseEntity) {
        checkValidAttributeNames(databaseEntity);
    }
    
    @Override
    protected void checkValidAttributeNames(Element databaseEntity) {

        // Every attribute of the element must appear in getValidAttributesNames; each unknown one
        // is logged separately and clears valid.
        List<String> validAttributeNames = getValidAttributesNames();
        List<Attribute> list = XmlUtility.getAttributeList(databaseEntity);
        Iterator<Attribute> itor = list.iterator();
        while(itor.hasNext()){

            String currAttrStr = (itor.next()).getName();

            if (!isValidAttributeName(currAttrStr, validAttributeNames)) {
                DdmlLogger.println("Error: Invalid attribute name \"" + currAttrStr +
                        "\" found in <" + databaseEntity.getName() + "> tag.");
                valid = false;
            }

        }
    }
    
    private boolean isValidAttributeName(String attributeName, List<String> validAttributeNames) {
        return validAttributeNames.contains(attributeName);
    }

    /**
     * Returns the list of recognized attributes
     * @return list
     */
    @Override
    protected List<String> getValidAttributesNames() {
        // A new list is built on each call, so a caller can append its own names without affecting
        // other calls.
        List<String> validAttributeNames = new ArrayList<String>();
        validAttributeNames.add(norecomputeS);
        validAttributeNames.add(samplePercentS);
        validAttributeNames.add(statisticsColumnsS);
        validAttributeNames.add(nameS);
        return validAttributeNames;
    }
     

    /**
     * Constructor - builds an inner statistics object out of the statistics XML
     * element
     * @param inputStatistics - the XML element characterizing the statistics
     * @param inputMotherTable - the mother table of the statistics
     */
    public Statistics(Element inputStatistics, Table inputMotherTable) {

        // These defaults are set before validate runs; limitedValidation must be false here so
        // that setName applies the naming pattern.
        name = null;
        nameValidity = false;
        limitedValidation = false;
        columns = new ArrayList<String>();

        // initialize the mother table of the statistics
        motherTable = inputMotherTable;
        // Both attributes are read before validate(). They may stay null, and getDBMSSpecificDDL
        // then leaves the corresponding option out.
        samplePercent = inputStatistics.getAttributeValue(samplePercentS);
        norecompute = inputStatistics.getAttributeValue(norecomputeS);
    	
        // validate the statistics
        validate(inputStatistics);
    }

    /**
     * Sets the name of the statistics
     * @param inputName - the name of the statistics
     */
    protected void setName(String inputName) {
        // name shouldn't be null
        if (inputName == null) {
            // With no name attribute, name stays null and nameValidity stays false.
            DdmlLogger.println("Error: Missing name attribute in <" + statisticsS +
                    "> tag.");
            valid = false;
        } else {    	
            name = inputName;            
            // verifying the name according to the regular expression, if possible
            RE viewNameRegExp = null;
            // The pattern is checked only when the loaded parameters enable regular expressions
            // and validation is not limited; otherwise any non-null name is accepted.
            if (ParametersLoader.getInstance().shouldUseRE() &&!isLimitedValidation()) {
                try {                   
                    viewNameRegExp = new RE(statisticsNameRegExpS);                    
                    if (!viewNameRegExp.match(name)) {
                        DdmlLogger.println(
                                   "Error: statisticsNameRegExpS name " + name + " is invalid.");
                        valid = false;
                        // On a mismatch the name is still stored, but nameValidity stays false.
                        statisticsNameRegExpS = null;
                        return;
                    }
                } catch (RESyntaxException e) {
                    // A pattern syntax error only prints a stack trace, after which the name is
                    // accepted as valid.
                    e.printStackTrace();
                }

            }
            statisticsNameRegExpS = null;
            nameValidity = true;
        }
    }  
    public boolean isLimitedValidation() {
        return limitedValidation;
    }
        
    /**
     * Sets the statistics columns that will be collected to the specified value.
     * @param inputStatisticsColumns - The statistics columns
     */
    protected void  setStatisticsNameRegExpSColumns(String inputStatisticsColumns) {

        if (inputStatisticsColumns == null) {
            DdmlLogger.println("Error: Missing statistics-columns attribute in <" + statisticsS +
                    "> tag.");
            valid = false;
        } else {
            columnsStringInFile = inputStatisticsColumns;
            // Splits on whitespace; for example "ID  NAME\tTYPE" yields ID, NAME and TYPE in that
            // order. An empty string yields no columns and no error, and duplicate names are kept.
            StringTokenizer st = new StringTokenizer(inputStatisticsColumns);
            while ( st.hasMoreTokens() ){
                String columnName=st.nextToken();
                this.columns.add(columnName);
            }
        }
    }

    public String getDBMSSpecificDropDDL(String dbms, String version, String delimiter, 
                                         String indentation, boolean inScript, String installationType, String tableName) {
        
        if (!isUpgradeRequired( dbms, installationType, version)) {
            return ("");
        }
        StringBuilder sqlText = new StringBuilder();
        // Also stores the mother table name in motherTableName as a side effect.
        motherTableName = motherTable.getName();
        String tName = tableName;
        String summaryLevel = "";

        if(tName == null) {
            tName = motherTableName;    	
        }
        // For names not ending in _S, the last two characters become the summary level and the
        // filter turns into a LIKE pattern; PW_ABCD_X_H gives PW_ABCD_X_H%_H. Names ending in _S
        // are matched exactly through object_id.
        if(!tName.endsWith("_S")) {
            summaryLevel = tName.substring(tName.length()-2);
            tName = tName+"%"+summaryLevel;
        }
        String tableFilter = summaryLevel.length() > 0 ? "object_name(object_id) like '"+ tName+"'" : "object_id = object_id('"+ tName+"')";

        // Runs in one transaction: a cursor over sys.stats builds a DROP STATISTICS
        // schema.table.name statement for each matching table and executes them one by one.
        String str = "begin tran\n"+
        "declare @l_SQL VarChar(1000)\n" +
        "declare objects_cs cursor for\n"+
        "select distinct 'DROP STATISTICS ' + object_schema_name(object_id) + '.' + object_name(object_id) + '.' + name as alter_statement\n"+
        "from sys.stats where \n"+
        "name = '"+ getName()+"' and "+ tableFilter+"\n"+
        "\n"+
        "open objects_cs\n"+
        "fetch objects_cs into @l_SQL\n"+
        "while (@@FETCH_STATUS = 0) begin\n"+
        "exec (@l_SQL)\n"+
        "fetch objects_cs into @l_SQL\n"+
        "end\n"+
        "close objects_cs\n"+
        "deallocate objects_cs\n"+
        "commit\n";
        sqlText.append(str);
        addStatementEnd(sqlText, dbms, inScript, delimiter);
        return (sqlText.toString());
    }
    
    
    public String getDBMSSpecificDDL(String dbms, String version, String delimiter,
            String indentation, boolean inScript, String installationType, String tableName) {    	
    	if (!isUpgradeRequired( dbms, installationType, version)) {
    		return ("");
    	}
    	
    	// Creating the beginning of the statistics DDL
        StringBuilder sqlText = new StringBuilder();
        motherTableName = motherTable.getName();
    	String tName = tableName;
    	if(tableName==null){
    		tName = motherTableName;    	
    	}
         // The IF NOT EXISTS guard makes the statement repeatable, because creation is skipped
         // when sys.stats already holds this name for the target table.
         sqlText.append("IF NOT EXISTS (SELECT name FROM sys.stats WHERE name = '"+getName()+"' and object_id = object_id('"+tName+"')) CREATE " );
         sqlText.append("STATISTICS "+ getName() + " ON " + tName );
    	
    	// Adding the appropriate columns
    	if( columns.size() >0 ){
    		sqlText.append(" (");
    		for(int currentColumn = 0; currentColumn < columns.size(); currentColumn++) {
    			if (currentColumn > 0) {
    				sqlText.append(",");
    			}
    			sqlText.append(columns.get(currentColumn));
    		}
    		sqlText.append(")");		
    	} 
    	// Adding the sample percent for the statistics
    	if (samplePercent != null) {
    		sqlText.append(" WITH SAMPLE "+samplePercent+" PERCENT ");
    	}
    	
    	// Adding norecompute if needed
    	if( "true".equals(norecompute)){
    		sqlText.append(samplePercent != null ? " ,NORECOMPUTE " : " WITH NORECOMPUTE ");
    	}
    	    	
    	addStatementEnd(sqlText, dbms, inScript, delimiter);    	
        return (sqlText.toString());
    }
    
    /**
     * @return the name of the statistics
     */   
    public String getName()
    {
      return name;
    }

    
}
