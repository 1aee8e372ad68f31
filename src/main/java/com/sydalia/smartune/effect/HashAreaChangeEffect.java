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
 * changing the hash area size gotten as argument upon initialization. 
 * The check for effects is done by retrieving the statements affected by the change
 * and checking each of them for an impact.
 */
public class HashAreaChangeEffect implements Effect
{
  /**
   * All effect classes in this package log under this one name, so a logger level set for the
   * package covers every effect.
   */
  private static String
    _logger_name ="com.sydalia.smartune.effect";
	
  private String 
    _name = "HashAreaChange",
    _effect_type,
    _from_date,
    _to_date,
    _instance_id,
    _effect_param;
  
  /**
   * Holds the changed parameter's collected metadata. report, getCollectedObjectId and checkEffect
   * read fields from it with no null check, so an instance built with the empty constructor must
   * go through initEffect before use.
   */
  private CollectedObject
    _param_change;
  
  /**
   * This buffer is never cleared, so each call to report appends another copy of the text and
   * returns everything appended so far.
   */
  private StringBuffer
    _report = new StringBuffer();
  
  /**
   * This flag turns true once any kept statement has a "negative" impact and is never reset
   * between checks. A failed query sets it to false even if an earlier run had set it.
   */
  private boolean
    _has_negative_impact = false;
  
  /**
   * Holds only AffectedStatement entries whose impact is not "none". Repeated calls to checkEffect
   * add to the list and do not replace it.
   */
  private ArrayList
    _effect_list = new ArrayList();
 
  
    /**
    * Empty constructor - prepares empty effect list
    */
   public HashAreaChangeEffect()
   {
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST,"-1","Creating new HashAreaChangeEffect instance without parameters",null);
   }

	/**
    * Effect constructor - gets objects.
    * @param effectType The type of the effect - the algorithm implementing the effect check
    * @param fromDate The starting date of the effect check
    * @param toDate The end date of the effect check
    * @param instanceID The instance ID of the instance where the change occured
    * @param effectParam The parameter that is being affected
    * @param collectedObject The metadata collected for the parameter that was changed
    */
	public HashAreaChangeEffect(String effectType, String fromDate, String toDate,String instanceID, String effectParam, CollectedObject collectedObject) 
	{
		// Reads OBJECT_NAME from collectedObject before anything is stored, so a null
		// collectedObject fails here.
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST,"-1","Creating new HashAreaChangeEffect instance with parameters: effect type: %s, from date: %s, to date: %s, instance id: %s, effect param: %s, changed parameter name: %s",new Object[] {effectType, fromDate, toDate, instanceID, effectParam, collectedObject.getFieldValue("OBJECT_NAME")});
		_effect_type = effectType;
    _from_date = fromDate;
		_to_date = toDate;
		_instance_id = instanceID;
		_effect_param = effectParam;
		_param_change = collectedObject;
	}
	
	/**
    * Initializes the effect class with the given parameters.
    * This method should be used only if an empty effect was initialized at first.
    * @param effectType The type of the effect - the algorithm implementing the effect check
    * @param fromDate The starting date of the effect check
    * @param toDate The end date of the effect check
    * @param instanceID The instance ID of the instance where the change occured
    * @param effectParam The parameter that is being affected
    * @param collectedObject The metadata collected for the parameter that was changed
    */
	@Override
	public void initEffect(String effectType, String fromDate, String toDate,String instanceID, String effectParam, CollectedObject collectedObject) 
	{
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST,"-1","Initializing new HashAreaChangeEffect instance with parameters: effect type: %s, from date: %s, to date: %s, instance id: %s, effect param: %s, changed parameter name: %s",new Object[] {effectType, fromDate, toDate, instanceID, effectParam, collectedObject.getFieldValue("OBJECT_NAME")});
		_effect_type = effectType;
    _from_date = fromDate;
		_to_date = toDate;
		_instance_id = instanceID;
		_effect_param = effectParam;
		_param_change = collectedObject;
	}
	
	/**
	 * Checks if the hash area size change had an effect by retrieving the affected statements
	 * and letting an AffectedStatement check each of them for an impact.
	 * Statements with an impact other than "none" are kept in the effect list.
	 */
   @Override
   public void checkEffect() throws SmtException
   {
	   String
	     filename = new String("psor_smt_effect_predefined_queries.xml"),
	     queryName = new String("get_hash_affected_statements");
     // This is paired with setEndTime at the end of the method. The exception handler below does
     // not rethrow, so the end time is recorded on every path except an exception thrown before
     // the try.
     Clocker.getInstance().setStartTime("check","effect",this.getClass().toString(),"checkEffect");
	   // get all statements affected by the hash area change
	   SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINER,"-1","Checking effects of hash area size change on statements. Changed parameter was: ",new Object[] {_effect_param});
	   
     List
       list = new ArrayList();
     // Bind positions follow the predefined query's placeholders: 1 is the instance ID and 2 is
     // the change time of the parameter.
     list.add(new BindVariable(1,_instance_id,"Integer"));
     // If CHANGE_TIME is null, the query is still bound with null. Only the per-statement check
     // window below falls back to _from_date.
     list.add(new BindVariable(2,_param_change.getFieldValue("CHANGE_TIME"),"timestamp"));
     
     QueriesBuilder
       qb = new QueriesBuilder("pw",true,false,false);
     qb.addPreDefinedRequest("320", queryName, filename, null, null, list); 
	   Document
       doc;
	   try
	   {
       SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINER,"-1","Calling PW. Query: %s, Filename: %s for hash area size changed problem. Parameters are instance id: %s, from_date: %s, to_date: %s. Changed hash area param was: %s",new Object[] {queryName, filename, _instance_id, _from_date, _to_date, _param_change.getFieldValue("OBJECT_NAME")});
       // Any failure from the query or from processing the rows is caught below. It is logged as a
       // warning and does not propagate, so callers see an empty or partial effect list rather
       // than an exception.
       doc = qb.runRequestInFocal();
       list = null;
       qb = null;
       PwRowset
         pwr = new PwRowset(doc.getRootElement());
       // Rows are evaluated only when neither the rowset collection nor the rowset reports an
       // error. Otherwise the check ends with no effects recorded.
       if(!pwr.hasRowsetsError() && !pwr.hasRowsetError()) {  
         String
           checkFromDate = _param_change.getFieldValue("CHANGE_TIME");
         // The comparison window starts at the parameter change time when it is known, and
         // otherwise at the requested start date.
         if(checkFromDate == null) {checkFromDate= _from_date;}
         Iterator
           i = pwr.getRowIterator();
         while(i.hasNext()) {
           Element
             row = (Element)i.next();
           // A new AffectedStatement is made for every row, all sharing the same window ending at
           // _to_date. Each one then loads its identity from the row.
           AffectedStatement
             ast = new AffectedStatement(_instance_id, checkFromDate, _to_date, null);
           ast.loadFromXML(row);
           ast.checkStatementAffected();
           // getEffectImpactOnStmt is expected to be non-null. Any value other than "none",
           // including values other than "negative", keeps the statement without marking a
           // negative impact.
           if(!ast.getEffectImpactOnStmt().equals("none")) {
             _effect_list.add(ast);		           	
             if(ast.getEffectImpactOnStmt().equals("negative")) {
			         _has_negative_impact = true;
               }
           }
           else {
             ast = null;
           }
         }
       }
       else          
       {
         SmtLogger.getLogger(_logger_name,_instance_id).log(Level.WARNING,"5080031", null, new Object[] {_instance_id, _from_date, _to_date});
			   // A query error counts as "no negative impact" rather than as unknown.
			   _has_negative_impact = false;     
       }
       doc = null;
       pwr = null;
	   }
       catch(Exception e)
       {
           SmtLogger.getLogger(_logger_name,_instance_id).log(Level.WARNING,"5080032",null, new Object[] {_instance_id, _from_date, _to_date, e.getMessage()});
           _has_negative_impact = false;
       }
    SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINER,"-1","Finished checking effects of change in hash area size, parameter changed was: %s. Negative impact: %s", new Object[] {_effect_param, (new Boolean(_has_negative_impact).toString())});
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
		_param_change = schemaChange;
   }
	/**
	 * Creates a report of all the effects discovered, and their impact in the format that will appear on the reports
	 * @return string of report
	 */
   @Override
   public String report()
   {
	    
   	Iterator
   		i = _effect_list.iterator();
   	if(i.hasNext())
   	{
	  	// The header names OPERATION and OWNER.OBJECT_NAME of the changed item. Statements whose
	  	// own report is null still count toward having effects but add no text.
	  	_report.append("      Effects of " + _param_change.getFieldValue("OPERATION") + " on object " + _param_change.getFieldValue("OWNER") +"."+_param_change.getFieldValue("OBJECT_NAME")+"\n");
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
	    // With no kept statements, the no-effects line also shows the change time.
	    _report.append("      - No effects for " + _param_change.getFieldValue("OPERATION")+" on "+_param_change.getFieldValue("CHANGE_TIME")+" on object " + _param_change.getFieldValue("OWNER") +"."+_param_change.getFieldValue("OBJECT_NAME")+"\n");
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
		// This returns the internal list itself, so changes made by the caller alter this effect's
		// state.
		return _effect_list;
   }
   /**
	 * Returns the name of the changed parameter
	 * @return the OBJECT_NAME of the collected object
	 */
   @Override
   public String getCollectedObjectId()
   {
		// Returns only the name, without the owner, unlike ObjectChangeEffect.
		return _param_change.getFieldValue("OBJECT_NAME");
   }
   
   /**
	 * Returns true if the change caused a negative effect to any of it's related statements
	 * @return a boolean representation of if the effect is considered to have had a negative impact
	 */
   @Override
   public boolean hasNegativeImpact()
   {
		return _has_negative_impact;
   }
   /**
	 * Storing the effects of the hash area size change on related statements
	 * into SMT
	 * @param resultID The result ID as resulted from the logical problem collect for this effect
	 */
   @Override
   public void saveResults(String resultID) throws SmtException
   {
	   Clocker.getInstance().setStartTime("effect","logical collect",this.getClass().toString(),"saveResults");
	   SmtLogger.getLogger(_logger_name,_instance_id).log(Level.FINEST,"-1", "Storing effects of hash area size change. Changed param was: %s. Result ID is: %s",new Object[]{_effect_param, resultID});
     Iterator
	     k = _effect_list.iterator();
	   // Entries are stored one by one, and the first failure stops the loop with an SmtException.
	   // Earlier entries stay stored and the end time is not recorded.
	   while(k.hasNext())
	   {
		   AffectedStatement
		     as = (AffectedStatement)k.next();
		   // Numeric results are passed as strings through String.valueOf.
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
		return _param_change;		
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
