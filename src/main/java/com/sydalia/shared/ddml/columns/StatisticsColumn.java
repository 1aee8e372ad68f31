/*
 * Checks and holds the statistics attributes of a column element for the IntegerStatisticsColumn,
 * NumberStatisticsColumn and NvarcharStatisticsColumn wrappers. All checks run in the constructor.
 * The type attribute must match one of validTypes, and the aggregate types also demand a name
 * suffix. A last-level attribute is allowed only for type OTHER and must match a
 * StatisticsTable.SUMMARY_LITERALS entry. Failures are logged and clear valid, which the wrappers
 * read through isValid. The DDL getters return null because this object only carries attributes.
 */
package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.util.string.EnhancedString;

import org.jdom.Element;

/**
 * The Statistics column is essentially common code for all the Statisticable columns.
 */
public class StatisticsColumn extends Column implements  StatisticableColumn{ 
	
	/**
	 * Holds the matched type, or stays null when the attribute is missing or unrecognised.
	 */
	private String type=null; 
	private String lastLevelLiteral=null;

    public static final String typeS = "type";
    public static final String lastLevelS = "last-level";
    
   //supported types: 	
   public static final String sumS = "SUM";
   public static final String maxS = "MAX" ;
   public static final String minS = "MIN" ;
   public static final String avgS = "AVG" ;
   public static final String continuedS = "CONTINUED" ;
   public static final String notEndedS = "NOT_ENDED" ;
   public static final String mixS = "MIX" ;   
   public static final String identifierS = "IDENTIFIER" ;
   public static final String dateS = "DATE" ;
   public static final String otherS = "OTHER" ;
   
   
   /**
    * validTypes, requiresSuffix and suffixes are parallel by index: entry i uses requiresSuffix[i]
    * and, when that is true, suffixes[i]. suffixes therefore covers only the first seven types;
    * for example AVG at index 3 needs "_AVG". A new type must be added to all three arrays at the
    * same position.
    */
   private static final String validTypes[] = new String[] {sumS, maxS, minS, avgS, mixS,continuedS, 
	   notEndedS, identifierS, dateS, otherS};
   
   private static final boolean requiresSuffix[] = new boolean[] {true, true, true, true, true, 
	   true, true, false, 
       false,   false};
     
   private static final String suffixes[] = new String[] {"_"+sumS,"_"+maxS,"_"+minS,"_"+avgS, "_"+mixS ,
	   "_"+continuedS, "_"+notEndedS, };
  
   public static final int hourGroupLength = 4;
  
	
	
	public StatisticsColumn(Element inputStatisticsColumn) {
		// The type must be set before the last-level, because setLastLevelLiteral checks getType()
		// for OTHER; with the calls reversed, every last-level attribute would be rejected.
		setType(inputStatisticsColumn.getAttributeValue(typeS),
				inputStatisticsColumn.getAttributeValue("name") );
		setLastLevelLiteral (inputStatisticsColumn.getAttributeValue(lastLevelS)); //for OTHER types
		
		
		
	}

	
	/**
	 * Nothing is checked here, since the constructor already did all the work when the wrapper
	 * created this object.
	 */
	public void validate(Element column ){
		
		
	}

	/**
	 * @param type the type to set
	 * checks if type value is in validTypes and if it requires a suffix in the column name adhering to requiresSuffix
	 */
	private void setType(String inputType, String inputName) {
		if (inputType==null){
			DdmlLogger.println("Error: Missing "+typeS+" attribute in column \"" + inputName+"\" of a statistics table.");
			valid=false; return;
		}
		for (int i=0; i<validTypes.length; i++){
			if (inputType.equalsIgnoreCase(validTypes[i])){ //ok type is OK			
			   this.type =EnhancedString.upper(inputType);  
			   if (requiresSuffix[i]) { 
				   // With no name the suffix cannot be checked, so the type is still accepted.
				   if (inputName==null){
					  return; //no name to check the suffix against
					   }
				   // endsWith is case-sensitive: for type SUM, "total_SUM" passes but "total_sum"
				   // is rejected and its name is marked invalid.
				   if ( inputName.endsWith(suffixes[i]) ) return; //OK name is as expected 				   
				   DdmlLogger.println("Error: Column with "+typeS+" attribute value of \""+inputType+"\" should end with "+
						   "the suffix: \""+suffixes[i]+"\".");
				   this.setNameValidity(false);
				   valid=false; return;
			   }//end if suffix required
			}//end if value matched
		}//end for all valid values for type
		
		
		// Only an unmatched type leaves this null, because a match assigns it before any return.
		if (type==null) {
			 DdmlLogger.println("Error: Encountered invalid value of <type> tag: "+inputType+".");
			 valid=false;
		}
	}


	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	
	public String getLastLevelLiteral(){
		return lastLevelLiteral;
	}

	private void setLastLevelLiteral(String inputLastLevelLiteral) {
		if (inputLastLevelLiteral==null) return;
		
		if (!"OTHER".equalsIgnoreCase(getType())){
			DdmlLogger.println("Error: last-level attribute is valid only for columns of type \"OTHER\".");
			valid = false; return;			
		}

		// A last-level column that is not nullable and has no default is switched to nullable on
		// this object's own state.
		if (isNullable()==false && getDefault()==null)
		    this.setNullable(true);

		// The literal is matched ignoring case but stored as written.
		for (int i=0; i < StatisticsTable.SUMMARY_LITERALS.length; i++){
			if ( inputLastLevelLiteral.equalsIgnoreCase(StatisticsTable.SUMMARY_LITERALS[i] )){
				lastLevelLiteral = inputLastLevelLiteral;
				return;
			}
		}
		DdmlLogger.println("Error: Invalid last-level attribute value \"type\" in column \""+name+".");
		valid = false;
		return;
		
	}
	
	
	/**
	 * Every DDL query on this helper answers null or false, because it carries statistics
	 * attributes rather than a column type.
	 */
	public String getDataType(){
		return null;
	}
	
	public boolean requiresDataLength(){
		return false;
	}
	public String getDBMSSpecificDefault(String dbms, String version){
		return null;
	}

	public String getDBMSSpecificOnlyDataType(String dbms, String version) {
		return null;
	}
    public String getDBMSSpecificDataType(String dbms, String version) {
    	return null;
    }

}
