package com.sydalia.db2.tuner.recommend;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.db2.tuner.explain.logicalPlan.DB2ConnectionManager;
import com.sydalia.db2.tuner.explain.util.ExplainException;
import com.sydalia.db2.tuner.util.StatementManager;

import java.util.ArrayList;
import java.util.Date;
import com.sydalia.db2.tuner.util.TunerErrorCodes;

/**
 * Recommendations manager handles storing and parsing the recomendations from the database.
 */
public class RecommendManager {

	/**
	 * Load the index recommendations from the system table
	 * @param db2ConnMgr
	 * @param explainTime
	 * @return the recommendation array 
	 * @throws ExplainException
	 */
	public ArrayList<IndexRecommendationsObject> loadIndexRecommendations(DB2ConnectionManager db2ConnMgr, Date explainTime) throws ExplainException {
		// The single bind variable is the explain time that selects which recommendations are
		// read.
		Object[] statementBindVariables;
		statementBindVariables = new Object[1];
	  	statementBindVariables[0] = explainTime;
	  	
	  	//string to save the single index recommendation as received from the DB query. will be used to parse all of the index parameters 
    	String createIndexText;
    	//name of the index from the creation sql
    	String name;
    	//string to hold all the index columns to be saved as one string
    	String indexColumns;
    	//value of the index clastering, aka cluster ratio 
    	float indexClustering;
    	//string to hold the uniquenese rule
    	String uniqueRule;
    	//int to hold the number of distinct keys 
    	int numberDistinctKeys;
    	//int to hold the number of full distinct keys
    	int numberFullDistinctKeys;
    	//number of leaf pages
    	int numberLeafs;
    	//number pages between index root and a leaf page
    	int numberLevels;
    	//percent of free blocks
    	int percentFreeBlocks;
    	// minimum percent to be used before merging
    	int minPercentUsedbeforeMerging;
    	// current index type
    	String indexType;
    	//column count
    	int colCount;
    	//creator of the index
    	String creator;
    	//index table name
    	String tableName;
    	//index table creator
    	String tableCreator;
    	//action on index
    	String action;
    	//sequential pages
    	int sequentialPages;
    	//density
    	int density;
    	
    	RowSet rowSet = null;  
    	// Stays null when the query returns no rows, so callers must handle null rather than an
    	// empty list.
    	ArrayList<IndexRecommendationsObject> indexRecommendations = null;
    	
    	try {
            SQLStatement sqlStatement = StatementManager.getSQLStatement(RecommendConstants.GET_INDEX_RECOMMENDATIONS, RecommendConstants.EXPLAIN);
            rowSet = sqlStatement.execute(db2ConnMgr.getInstanceConnection(), null , statementBindVariables, true);
            while(rowSet.next()){
            	if (indexRecommendations == null) {
                    indexRecommendations = new ArrayList<IndexRecommendationsObject>();
                }
            	// Get all the index parameters to be saved as a single object
            	createIndexText = rowSet.getString("CREATION_TEXT");
            	// Padded character columns are trimmed; UNIQUERULE and INDEXTYPE are stored
            	// untrimmed.
            	name = rowSet.getString("NAME").trim(); //trim the padded DB value
            	indexColumns = parseCreationText(createIndexText, "indexColumns");
            	// Numeric columns are read as strings and parsed; a null or non-numeric value
            	// throws a runtime exception that is not wrapped in ExplainException.
            	indexClustering = Float.parseFloat(rowSet.getString("IDX_CLUSTER")); 
            	uniqueRule = rowSet.getString("UNIQUERULE");
            	numberDistinctKeys = Integer.parseInt(rowSet.getString("FIRSTKEYCARD")); 
            	numberFullDistinctKeys = Integer.parseInt(rowSet.getString("FULLKEYCARD"));
            	numberLeafs = Integer.parseInt(rowSet.getString("NLEAF"));  
            	numberLevels = Integer.parseInt(rowSet.getString("NLEVELS"));
            	percentFreeBlocks = Integer.parseInt(rowSet.getString("PCTFREE"));
            	minPercentUsedbeforeMerging = Integer.parseInt(rowSet.getString("MINPCTUSED"));
            	indexType = rowSet.getString("INDEXTYPE"); 
            	colCount = Integer.parseInt(rowSet.getString("COLCOUNT")); 
            	creator = rowSet.getString("CREATOR").trim();
            	tableName = rowSet.getString("TBNAME").trim();
            	tableCreator = rowSet.getString("TBCREATOR").trim();
            	action = parseCreationText(createIndexText, "action");
            	sequentialPages = Integer.parseInt(rowSet.getString("SEQUENTIAL_PAGES")); 
            	density = Integer.parseInt(rowSet.getString("DENSITY")); 
            	//create the object with the information for one index
            	IndexRecommendationsObject indexRecommendationsObject = new IndexRecommendationsObject(createIndexText, name, indexColumns, indexClustering, uniqueRule, 
                		numberDistinctKeys, numberFullDistinctKeys,	numberLeafs, numberLevels, percentFreeBlocks, minPercentUsedbeforeMerging, indexType,
                		colCount, creator, tableName, tableCreator, action, sequentialPages, density);  	
            	indexRecommendations.add(indexRecommendationsObject);
             }
        } catch(DBLayerException e) {
            throw new ExplainException("Failed to execute statement", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
        } finally {
            if (rowSet != null){
                try {
                    rowSet.close();
                } catch (DBLayerException e) {
                    // A close failure in finally replaces any exception already being thrown from
                    // the try block.
                    throw new ExplainException("failed to close GET_INDEX_RECOMMENDATIONS rowset", TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
                }
            }
        }
    	
        return indexRecommendations;
	}
	
	/**
     * Parses the create index text and returns either the index columns or the action,
     * according to the parsing objective
     * @param createIndexText
     * @param parsingObjective
     * @return
     * @throws ExplainException
     */
    private String parseCreationText(String createIndexText, String parsingObjective) throws ExplainException {
    	StringBuffer output = new StringBuffer("");
    	int start;
    	int end;
    	String includeColumns = null;
    	
	    try {
	    	// The objective is matched by exact string; any other value returns null.
	    	if(parsingObjective.equals("indexColumns")){ //parses only the columns and makes them in the format required
		    	// queries do not start with "(" so in order to get the cullms it reads from the first "(" to the ")" after the parentheses 
		    	start = createIndexText.indexOf("(");
		    	// Takes the first ')' in the whole text, so the column list must not itself
		    	// contain parentheses.
		    	end = createIndexText.indexOf(")");
		    	output.append(createIndexText.substring(start+1, end));
		    	// Include columns begin right after the first parentheses section closed and ends with a parentheses as well
		    	if((start = createIndexText.indexOf("INCLUDE", end)) != -1){
		    		start = createIndexText.indexOf("(", start);
		    		end = createIndexText.indexOf(")", start);
		    		// Include columns lose asc/desc and spaces, and each is marked with "
		    		// include". For example "(C3 asc, C4)" becomes "C3 include, C4 include".
		    		includeColumns = createIndexText.substring(start + 1, end).replace("asc", "").replace("desc", "").replace(" ", "");
		    		includeColumns = includeColumns.replace(",", " include, ") + " include"; 
		    		output.append(" ," + includeColumns);
		    	}
		    	// Removes the space after commas, so "A, B ,C3 include" becomes "A,B ,C3 include".
		    	return output.toString().replace(", ", ",");
	    	}else if(parsingObjective.equals("action")){
	    		// Returns the text up to and including the first "INDEX", for example "CREATE
	    		// UNIQUE INDEX". Without "INDEX" the end is 4 and the first four characters are
	    		// returned.
	    		end = createIndexText.indexOf("INDEX") + "INDEX".length();
	    		return createIndexText.substring(0, end);
	    	}else{
	    		return null;
	    	}
	    }catch(Exception e) {
	        // Missing parentheses make substring throw, and the exception is wrapped here with
	        // code 32501.
	        throw new ExplainException("Failed to parse create index text.",  TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
	    }
    }
    
    
}
