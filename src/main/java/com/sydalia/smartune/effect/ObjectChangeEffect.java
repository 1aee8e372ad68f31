package com.sydalia.smartune.effect;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmarTuneMain;
import com.sydalia.smartune.collection.CollectedObject;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.PwRowset;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This is an implementation of the Effect interface for checking the effect of
 * changing objects gotten as argument upon initialization. 
 * The check for effects is done by retrieving statements that used the changed object's
 * base object, and checking each of them for an impact.
 */
public class ObjectChangeEffect implements Effect
{
  private static String
    _logger_name ="com.sydalia.smartune.effect";
	
  private String 
    _name = "ObjectChange",
    _effect_type,
    _from_date,
    _to_date,
    _instance_id,
    _effect_param;
  
  /**
   * Holds the changed object's metadata. Both OWNER/OBJECT_NAME (the changed object) and
   * BASE_OWNER/BASE_OBJECT_NAME (the object whose statements are checked) are read from it without
   * null checks.
   */
  private CollectedObject
    _schema_change;
  
  /**
   * This buffer is never cleared, so repeated report calls return text that keeps growing.
   */
  private StringBuffer
    _report = new StringBuffer();
  
  /**
   * This flag turns true on the first kept statement with a "negative" impact and stays true. A
   * rowset error sets it back to false.
   */
  private boolean
    _has_negative_impact = false;
  
  private ArrayList
    _effect_list = new ArrayList();
 
  
    /**
    * Empty constructor - prepares empty effect list
    */
   public ObjectChangeEffect()
   {
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST,"-1","Creating new ObjectChangeEffect instance without parameters",null);
   }

	/**
    * Effect constructor - gets objects.
    * @param effectType The type of the effect - the algorithm implementing the effect check
    * @param fromDate The starting date of the effect check
    * @param toDate The end date of the effect check
    * @param instanceID The instance ID of the instance where the change occured
    * @param effectParam The parameter that is being affected
    * @param collectedObject The metadata collected for the object that was changed
    */
	public ObjectChangeEffect(String effectType, String fromDate, String toDate,String instanceID, String effectParam, CollectedObject collectedObject) 
	{
		// Dereferences collectedObject for logging, so a null collectedObject fails before any
		// field is set.
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST,"-1","Creating new ObjectChangeEffect instance with parameters: effect type: %s, from date: %s, to date: %s, instance id: %s, effect param: %s, changed object was: %s.%s, base object name: %s.%s",new Object[] {effectType, fromDate, toDate, instanceID, effectParam, collectedObject.getFieldValue("OWNER"), collectedObject.getFieldValue("OBJECT_NAME"),collectedObject.getFieldValue("BASE_OWNER"),collectedObject.getFieldValue("BASE_OBJECT_NAME")});
		_effect_type = effectType;
    _from_date = fromDate;
		_to_date = toDate;
		_instance_id = instanceID;
		_effect_param = effectParam;
		_schema_change = collectedObject;
	}
	
	/**
    * Initializes the effect class with the given parameters.
    * This method should be used only if an empty effect was initialized at first.
    * @param effectType The type of the effect - the algorithm implementing the effect check
    * @param fromDate The starting date of the effect check
    * @param toDate The end date of the effect check
    * @param instanceID The instance ID of the instance where the change occured
    * @param effectParam The parameter that is being affected
    * @param collectedObject The metadata collected for the object that was changed
    */
	@Override
	public void initEffect(String effectType, String fromDate, String toDate,String instanceID, String effectParam, CollectedObject collectedObject) 
	{
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST,"-1","Initializing ObjectChangeEffect instance with parameters: effect type: %s, from date: %s, to date: %s, instance id: %s, effect param: %s, changed object was: %s.%s, base object (for checks) is: %s.%s",new Object[] {effectType, fromDate, toDate, instanceID, effectParam, collectedObject.getFieldValue("OWNER"), collectedObject.getFieldValue("OBJECT_NAME"),collectedObject.getFieldValue("BASE_OWNER"),collectedObject.getFieldValue("BASE_OBJECT_NAME")});
		
		_effect_type = effectType;
    _from_date = fromDate;
    _to_date = toDate;
		_instance_id = instanceID;
		_effect_param = effectParam;
		_schema_change = collectedObject;
	}
	
	/**
	 * Checks if the object change had an effect by retrieving the statements that used
     * the base object, and letting an AffectedStatement check each of them for an impact.
     * Statements with an impact other than "none" are kept in the effect list.
     */
   @Override
   public void checkEffect() throws SmtException
   {
     String
       filename = new String("psor_smt_effect_predefined_queries.xml"),
       queryName = new String("get_affected_statements");
     Clocker.getInstance().setStartTime("check","effect",this.getClass().toString(),"checkEffect");
       
	 // get all statements affected by the object change
     SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINER,"-1", "Checking effects of object change on statements. Changed object was: %s.%s, base object (for checks) is: %s.%s  %s",new Object[]{	_schema_change.getFieldValue("OWNER"),_schema_change.getFieldValue("OBJECT_NAME"),_schema_change.getFieldValue("BASE_OWNER"),_schema_change.getFieldValue("BASE_OBJECT_NAME"),_schema_change.getFieldValue("CHANGE_TIME")});
	
     List
       list = new ArrayList();
     // Positions 1 and 2 both take the instance ID because the predefined query uses it at two
     // placeholders.
     list.add(new BindVariable(1,_instance_id,"Integer"));
     list.add(new BindVariable(2,_instance_id,"Integer"));
     // the used object name and owner of the query are bound to the base object's name and owner
     list.add(new BindVariable(3,_schema_change.getFieldValue("BASE_OBJECT_NAME"),"String"));   
     // Statements are found through the base object, so a change to a dependent object is checked
     // against statements using its base.
     list.add(new BindVariable(4,_schema_change.getFieldValue("BASE_OWNER"),"String"));
     
     QueriesBuilder
       qb = new QueriesBuilder("pw",true,false,false);
     qb.addPreDefinedRequest("302", queryName, filename, null, null, list); 
     SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINER,"-1","Calling PW. Query: %s, Filename: %s to find statements affected by an object that changed. Parameters are instance id: %s, base object checked is: %s.%s (changed object was: %s.%s %s) ", new Object[] {queryName, filename, _instance_id, _schema_change.getFieldValue("BASE_OWNER"), _schema_change.getFieldValue("BASE_OBJECT_NAME"), _schema_change.getFieldValue("OWNER"), _schema_change.getFieldValue("OBJECT_NAME"),_schema_change.getFieldValue("CHANGE_TIME")});
	 Document
       doc = null;
	 try
	 {	 
       // Unlike HashAreaChangeEffect, a query failure here is rethrown as SmtException. The end
       // time is then not recorded and the effect list stays unchanged.
       doc = qb.runRequestInFocal();
     }
     catch(Exception e)
     {
        SmtLogger.getLogger(_logger_name,_instance_id).log(Level.SEVERE,"5080034", null, new Object[] {_instance_id, _schema_change.getFieldValue("BASE_OWNER"), _schema_change.getFieldValue("BASE_OBJECT_NAME"), _schema_change.getFieldValue("OWNER"), _schema_change.getFieldValue("OBJECT_NAME")}, e);
        throw(new SmtException("Exception occured while trying to get all statements affected by change in object. Instance ID: " + _instance_id + ", base object checked: " + _schema_change.getFieldValue("BASE_OWNER") + "." + _schema_change.getFieldValue("BASE_OBJECT_NAME") + ". (changed object was: " + _schema_change.getFieldValue("OWNER") + "." + _schema_change.getFieldValue("OBJECT_NAME")+ "). Message is: " + e.getMessage()));     
     }
     list = null;
     qb = null;
     // Row processing is outside the try, so an exception from PwRowset or AffectedStatement
     // propagates directly to the caller.
     PwRowset
       pwr = new PwRowset(doc.getRootElement());
     if(!pwr.hasRowsetsError() && !pwr.hasRowsetError()) 
     {  
       String
         checkFromDate = _schema_change.getFieldValue("CHANGE_TIME");
       // The comparison window starts at the object change time when it is known, and otherwise at
       // the requested start date.
       if(checkFromDate == null) {checkFromDate= _from_date;}
       SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINE,"-1", "Received %s affected statements for: base owner '%s', base object name '%s', owner '%s', object name '%s' on instance %s",new Object[]{String.valueOf(pwr.getEffectedRows()),_schema_change.getFieldValue("BASE_OWNER"),_schema_change.getFieldValue("BASE_OBJECT_NAME"),_schema_change.getFieldValue("OWNER"),_schema_change.getFieldValue("OBJECT_NAME"),_instance_id});
       Iterator
         i = pwr.getRowIterator();
       while(i.hasNext()) 
       {
         Element
         row = (Element)i.next();         
         AffectedStatement
         ast = new AffectedStatement(_instance_id, checkFromDate, _to_date, null);
         ast.loadFromXML(row);
         ast.checkStatementAffected();
         // Only the "none" impact is dropped. Other non-"negative" values are kept without setting
         // the negative flag.
         if(!ast.getEffectImpactOnStmt().equals("none")) 
         {
           _effect_list.add(ast);		           	
           if(ast.getEffectImpactOnStmt().equals("negative")) {_has_negative_impact = true;};
         }
         else
         {
       	  ast = null;
         }
       }
     }
     else
     {
       SmtLogger.getLogger(_logger_name,_instance_id).log(Level.WARNING,"5080033", null, new Object[] {_instance_id, _schema_change.getFieldValue("BASE_OWNER"), _schema_change.getFieldValue("BASE_OBJECT_NAME"), _schema_change.getFieldValue("OWNER"), _schema_change.getFieldValue("OBJECT_NAME")});
       // A rowset error is logged as a warning and counts as no negative impact.
       _has_negative_impact = false;     
     }   
     doc = null;
     pwr = null;
     SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINER,"-1","Finished checking effects of change on object: %s.%s. Negative impact: %s", new Object[] {_schema_change.getFieldValue("OWNER"),_schema_change.getFieldValue("OBJECT_NAME") , (new Boolean(_has_negative_impact).toString())});
     Clocker.getInstance().setEndTime("check","effect",this.getClass().toString(),"checkEffect");         
   }
	
	/**
	 * Sets the type of the effect
	 * @param effectType The effect type
	 */
   @Override
   public void setEffectType(String effectType)
   {
  	_effect_type = effectType;
   }
   /**
	 * Sets the beginning of the date checked for change
	 * @param fromDate The starting date for the effect check
	 */
   @Override
   public void setFromDate(String fromDate)
   {
  	_from_date = fromDate;
   }
	/**
	 * Sets the end of the date checked for change
	 * @param toDate The ending date for the effect check
	 */
   @Override
   public void setToDate(String toDate)
   {
	  	_to_date = toDate;
   }
	/**
	 * Sets the instance ID of the change
	 * @param instanceID The instance ID where the change occured
	 */
   @Override
   public void setInstanceID(String instanceID)
   {
	  	_instance_id = instanceID;
   }
	/**
	 * Sets the schema changed
	 * @param schemaChange The objects metadata for the changed object (containing things like owner and name of the object/param changed)
	 */
   public void setSchemaChange(CollectedObject schemaChange)
   {
	  	_schema_change = schemaChange;
   }
	/**
	 * Creates a report of all the effects discovered, and their impact
	 * @return string of report
	 */
   @Override
   public String report()
   {
         
   	Iterator
   		i = _effect_list.iterator();
   	if(i.hasNext())
   	{
   		// Statements whose report is null count toward the "Effects of" header but contribute no
   		// text.
   		_report.append("      Effects of " + _schema_change.getFieldValue("OPERATION")+" on object " + _schema_change.getFieldValue("OWNER") +"."+_schema_change.getFieldValue("OBJECT_NAME")+"\n");
    		while(i.hasNext())
    		{
    			AffectedStatement
    		 	 ast = (AffectedStatement)i.next();
    	     	String
    	     		reportStr = ast.report();
    	     	if(reportStr != null)
    	     	{
    	     		_report.append(reportStr);
    	     	}  	     	
    		}
   	}
   	else
   	{
	   _report.append("      - No effects for " + _schema_change.getFieldValue("OPERATION")+" on " + _schema_change.getFieldValue("CHANGE_TIME")+" on object " + _schema_change.getFieldValue("OWNER") +"."+_schema_change.getFieldValue("OBJECT_NAME")+"\n");
   	}
   	return _report.toString();
   }
   /**
	 * Returns the list of all AffectedStatement objects
	 * @return A list of objects holding details of all statements affected by the effect
	 */
   @Override
   public ArrayList getEffectsList()
   {
	   // Returns the live internal list, not a copy.
	   return _effect_list;
   }
   /**
	 * Returns the name of the object changed that caused the effect
	 * @return the owner and name of the object changed 
	 */
   @Override
   public String getCollectedObjectId()
   {
	   String
	     bObjName = _schema_change.getFieldValue("OBJECT_NAME"),
	     bOwn = _schema_change.getFieldValue("OWNER");
	   // Formats as OWNER.OBJECT_NAME. A missing field shows as "null" through string
	   // concatenation, for example "null.ORDERS".
	   return bOwn+"."+bObjName;
   }
   
   /**
	 * Returns true if the change of the object caused a negative effect to any of it's related statements
	 * @return a boolean representation of if the effect is considered to have had a negative impact
	 */
   @Override
   public boolean hasNegativeImpact()
   {
  	 return _has_negative_impact;
   }
   /**
	 * Storing the effect of a change of an object on related statements
	 * into SMT
	 * @param resultID The result ID as resulted from the logical problem collect for this effect
	 */
   @Override
   public void saveResults(String resultID) throws SmtException
   {
	   Clocker.getInstance().setStartTime("effect","logical collect",this.getClass().toString(),"saveResults");
	   SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINEST,"-1", "Storing effects of change in object: %s.%s. Result ID is: %s ",new Object[]{_schema_change.getFieldValue("OWNER"), _schema_change.getFieldValue("OBJECT_NAME"),resultID});
     Iterator
	   k = _effect_list.iterator();
	   // The first failing insert stops the loop with an SmtException. Earlier inserts remain, and
	   // the end timing is skipped.
	   while(k.hasNext())
	   {
		   AffectedStatement
		     as = (AffectedStatement)k.next();
		   String 
		     effectID = as.getStatementID(),
		     avgBaseLine = String.valueOf(as.getAvgBaseline()), 							
		     avgPerformance = String.valueOf(as.getAvgPerformance()),
		     baselineDeviationPercent = String.valueOf(as.getBaselineDeviationPercent()),  
		     affectedFunctionality = as.getTopAffectedPrograms(),
		     planChanged = as.getPlanChanged();
		   try
		   {
			   SmarTuneMain.getPreciseInstance().addEffect(resultID,effectID,avgBaseLine,avgPerformance,baselineDeviationPercent,affectedFunctionality,planChanged);
		   }
		   catch(Exception e)
		   {
	           SmtLogger.getLogger(_logger_name,_instance_id).log(Level.WARNING,"5080028",null, null, e);
		     throw(new SmtException("Exception occured while trying to add effect to instance results. Message is: " + e.getMessage()));
		   }  
	   }
	   Clocker.getInstance().setEndTime("effect","logical collect",this.getClass().toString(),"saveResults");
			
   }
   /**
	 * Returns the collected object this effect was initialized with (for example a change in a table during the effective period)
	 * @return the object that was initialized with this effect
	 */
	@Override
	public CollectedObject getCollectedObject() {
		return _schema_change;		
	}
   /**
    * Returns the name of the effect
    * @return the name of the effect
    */
 @Override
 public String getName() 
 {
  return _name;		
 }

  
}
