/*
 * Gathers the statements whose execution plan changed in a time range after an optimizer parameter
 * change, checks each for an effect on its performance, and reports and stores the affected ones.
 * Fields come from the parameterized constructor or initEffect. checkEffect then calls
 * getStatements, which queries the PW for statement hash values, and wraps each value in an
 * AffectedStatement that judges its own impact. Statements with an impact other than none go into
 * _effect_list and set _has_negative_impact when negative. report and saveResults then walk that
 * list, so they must follow checkEffect.
 */
package com.sydalia.smartune.effect;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmarTuneMain;
import com.sydalia.smartune.collection.CollectedObject;
import com.sydalia.smartune.util.PwRowset;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 
 * Description: representing all statements
 * for the same single optimizer parameter changed
 * During an SMARTUNE Instance Run 
 *
 */

public class AllPlanChangeEffect implements Effect
{
    private static String _logger_name = "com.sydalia.smartune.effect";
    /**
     * Always AllPlanChange, set by both constructors and returned by getName.
     */
    private String _name;
    private String _effect_type;
    private String _from_date;
    private String _to_date;
    private String _instance_id;
    private String _effect_param;
    /**
     * checkEffect reads this object's CHANGE_TIME field, so it must be set before that call.
     */
    private CollectedObject _plan_change;
    private StringBuffer _report = new StringBuffer();
    /**
     * Once a negative statement sets it to true, it is never set back to false.
     */
    private boolean _has_negative_impact = false;   
    /**
     * Holds only statements whose impact is not none; getEffectsList returns this same list
     * object.
     */
    private ArrayList<AffectedStatement> _effect_list = new ArrayList<AffectedStatement>();
    
    /**
     * Leaves every field except the name null. initEffect must run before checkEffect, which
     * dereferences the plan change object.
     */
    public AllPlanChangeEffect() {
        _name = "AllPlanChange";
        SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1",
                                                  "Creating new AllPlanChangeEffect instance without parameters",null);
    }
    
    /**
     * The collected object's key is read for the log line before anything is stored, so a null
     * object throws here.
     */
    public AllPlanChangeEffect(String effectType, String fromDate, String toDate, String instanceID, 
                        String effectParam, CollectedObject collectedObject) {
        _name = "AllPlanChange";
        SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1",
                                                  "Creating new AllPlanChangeEffect instance with parameters. Effect Type: %s, from date: %s, to date: %s, instance ID: %s, effect param: %s, collected object key: %s",
                                                  new Object[]{effectType,fromDate,toDate,instanceID,effectParam,collectedObject.getCollectedObjectKey()});

        _effect_type = effectType;   
        _from_date = fromDate; 
        _to_date = toDate;
        _instance_id = instanceID;
        _effect_param = effectParam;
        _plan_change = collectedObject;
    }

    /**
     * Sets the same fields as the parameterized constructor; like it, it reads the collected
     * object's key for logging, so the object must not be null.
     */
    public void initEffect(String effectType, String fromDate, String toDate, String instanceID, 
                           String effectParam, CollectedObject collectedObject)  {
        
        SmtLogger.getLogger(_logger_name, instanceID).log(Level.FINEST, "-1",
                                                          "Initializing AllPlanChangeEffect instance. Values - effect type: %s, from date: %s, to date: %s, instance ID: %s, effect param: %s, collected object key: %s",
                                                          new Object[]{effectType,fromDate,toDate,instanceID,effectParam,collectedObject.getCollectedObjectKey()});
        
        _effect_type = effectType;   
        _from_date = fromDate; 
        _to_date = toDate;
        _instance_id = instanceID;
        _effect_param = effectParam;
        _plan_change = collectedObject;
    }
    
    public void checkEffect() throws SmtException {
        com.sydalia.smartune.util.Clocker.getInstance().setStartTime("check", "effect", getClass().toString(), "checkEffect");
        
        // The check starts at the recorded change time when the object has one and falls back to
        // the effect's start date otherwise; the statement list itself is queried over _from_date
        // to _to_date.
        String checkFromDate = _plan_change.getFieldValue("CHANGE_TIME");
        if (checkFromDate == null ) checkFromDate = _from_date;
        
        SmtLogger.getLogger(_logger_name, _instance_id).log(Level.FINER, "-1",
                                                            "Checking effects of optimizer parameter change- " +
                                                            "looking for all affected statements (statements which plan changed), from date: %s", 
                                                            new Object[]{checkFromDate});
        
        // get all statements for the same plan which changed because of the optimizer parameter that was changed
        Enumeration statements = getStatements();
        // getStatements returns null after a rowset error, and the null test makes that end the
        // loop with nothing added.
        while (statements != null && statements.hasMoreElements()) {
            // Each statement is checked from the change time to the end date; the change time is
            // passed again as the fourth argument.
            AffectedStatement ast = new AffectedStatement(_instance_id, checkFromDate, _to_date, checkFromDate);
            ast.setStatementID((String)statements.nextElement());

            // An SmtException from one statement ends the whole check; statements already added
            // stay in the list.
            ast.checkStatementAffected();
            // _effect_list is never cleared, so calling checkEffect again adds the same statements
            // a second time.
            if (!ast.getEffectImpactOnStmt().equals("none")) {
                _effect_list.add(ast);
                if (ast.getEffectImpactOnStmt().equals("negative")) {
                    _has_negative_impact = true;
                }
            } else {
              ast = null;
            }
        }
        
        SmtLogger.getLogger(_logger_name, _instance_id).log(Level.FINER, "-1",
                                                            "Finished checking effects of optimizer parameter change (all statements with plan change). negative impact: %s",  
                                                            new Object[]{new Boolean(_has_negative_impact).toString()});
        
        com.sydalia.smartune.util.Clocker.getInstance().setEndTime("check", "effect", getClass().toString(), "checkEffect");
    }
    
    public void setEffectType(String effectType) {
        _effect_type = effectType;
    }

    public void setFromDate(String fromDate) {
        _from_date = fromDate;
    }

    public void setToDate(String toDate) {
        _to_date = toDate;
    }

    public void setInstanceID(String instanceID) {
        _instance_id = instanceID;
    }

    /**
     * Despite its name, this replaces the plan change object that checkEffect reads.
     */
    public void setSchemaChange(CollectedObject schemaChange) {
        _plan_change = schemaChange;
    }


    /**
     * With statements listed, the header is followed by each statement's report, skipping null
     * ones; an empty list yields a single No effects line. The buffer keeps earlier output, so
     * repeated calls return growing text.
     */
    public String report() {
        Iterator i = _effect_list.iterator();
        
        if (i.hasNext()) {
            _report.append("      Effects of optimizer parameters changed \n");
            while (i.hasNext()) {
                AffectedStatement ast = (AffectedStatement)i.next();
                String reportStr = ast.report();
                if (reportStr != null ) {
                  _report.append(reportStr);
                }
            }        
        } else {
            _report.append("      - No effects for optimizer parameters changed \n");
        }
        
        return _report.toString();
    }
    
    public String getName() {
      return _name;
    }
    
    public ArrayList getEffectsList() {
      return _effect_list;
    }

    /**
     * Returns the same fixed label whatever collected object was set.
     */
    public String getCollectedObjectId() {    
        return "optimizer parameter changed";
    }

    public boolean hasNegativeImpact() {
      return _has_negative_impact;
    }

    /**
     * Stores one result row per affected statement under the given result ID, using the statement
     * ID as the effect ID. Numeric values become text, so an average baseline of 120 is passed as
     * "120".
     */
    public void saveResults(String resultID) throws SmtException {
        com.sydalia.smartune.util.Clocker.getInstance().setStartTime("effect", "logical collect", getClass().toString(), "saveResults");

        SmtLogger.getLogger(_logger_name, _instance_id).log(Level.FINER, "-1",
                                                            "Storing effects of affected statements that were found. Result ID is: %s",
                                                            new Object[]{resultID});
        Iterator k = _effect_list.iterator();
        while (k.hasNext()) {
            AffectedStatement as = (AffectedStatement)k.next();

            String effectID = as.getStatementID();
            String avgBaseLine = String.valueOf(as.getAvgBaseline());
            String avgPerformance =  String.valueOf(as.getAvgPerformance());
            String baselineDeviationPercent =  String.valueOf(as.getBaselineDeviationPercent());
            String affectedFunctionality =  as.getTopAffectedPrograms();
            String planChanged =  as.getPlanChanged();
            try {
                // The first failing add stops the loop with an SmtException; rows added for
                // earlier statements stay in place.
                SmarTuneMain.getPreciseInstance().addEffect(resultID, effectID, avgBaseLine, avgPerformance, baselineDeviationPercent, affectedFunctionality, planChanged);
            } catch (Exception e) {
                SmtLogger.getLogger(_logger_name, _instance_id).log(Level.SEVERE, "5080028",null,null,e);
                throw new SmtException("Exception occured while trying to add effect to instance results.");
            }
        }

        com.sydalia.smartune.util.Clocker.getInstance().setEndTime("effect", "logical collect", getClass().toString(), "saveResults");
    }

    public CollectedObject getCollectedObject() {
        return _plan_change;
    }    
    
    /**
     * Returns the SHV of each row of the plan change query in row order, or null when the PW
     * reports a rowset error.
     */
    private Enumeration getStatements() throws SmtException {
        Vector stmts = new Vector();
        
        com.sydalia.smartune.util.Clocker.getInstance().setStartTime("effect", "physical collect", getClass().toString(), "getStatements");

        String filename = new String("psor_smt_effect_predefined_queries.xml");
        String queryName = new String("get_plan_change_statements");

        List list = new ArrayList(); 
        // The instance ID is bound twice, at positions 1 and 4, both as String, so the query
        // receives it at two placeholders.
        list.add(new BindVariable(1, _instance_id, "String"));
        list.add(new BindVariable(2, _from_date, "Timestamp")); 
        list.add(new BindVariable(3, _to_date, "Timestamp"));
        list.add(new BindVariable(4, _instance_id, "String"));

        
        QueriesBuilder qb = new QueriesBuilder("pw", true, false, false);
        qb.addPreDefinedRequest("602", queryName, filename, null, null, list);
       
        Document doc;
        PwRowset pwr;
        // Everything in this block, the request and the row parsing alike, is logged at SEVERE on
        // failure and turned into an SmtException.
        try { 
            SmtLogger.getLogger(_logger_name, _instance_id).log(Level.FINER, "-1",
                                                                "Calling PW. Query: %s, Filename: %s for optimizer parameters changed problem. Parameters are instance id: %s, from_date: %s, to_date: %s",
                                                                new Object[]{queryName,filename,_instance_id,_from_date,_to_date});
            doc = qb.runRequestInFocal(); 
            list = null;
            qb = null; 
            pwr = new PwRowset(doc.getRootElement());

            if (pwr.hasRowsetsError() || pwr.hasRowsetError()) {
                SmtLogger.getLogger(_logger_name, _instance_id).log(Level.WARNING, "5080029", null,
                                                                    new Object[]{_instance_id,_from_date,_to_date});
                // Returning here skips the clock end time below, as does the exception path.
                return null;
            } else {  
                // collect the statement hash value (SHV) of every returned row
                Iterator i = pwr.getRowIterator();

                while(i.hasNext()) {
                  Element row = (Element)i.next();  
                  // A row without an SHV child adds null to the list, and checkEffect then passes
                  // that null to setStatementID.
                  stmts.add(row.getChildText("SHV"));
                } 
            }

        }
        catch (Exception e) {
            SmtLogger.getLogger(_logger_name, _instance_id).log(Level.SEVERE, "5080030", null,
                                                                new Object[]{_instance_id,_from_date,_to_date},e);
            throw new SmtException("Exception occured while trying to get all statements which plan changed");
        }
        doc = null;
        pwr = null; 
  
        com.sydalia.smartune.util.Clocker.getInstance().setEndTime("effect", "physical collect", getClass().toString(), "getStatements");
        
        return stmts.elements();
    }
}
