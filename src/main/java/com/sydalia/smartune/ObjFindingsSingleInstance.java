/*
 * Checks an instance against the findings collection only, behind the same registry minimum used
 * by the behavior check. checkInstance sets the date window in _id and clears the previous state,
 * then asks moreThenMinInDBMS whether to go on. If it may, it loads problems and collects
 * "Findings" through this class's collectData, then checks each problem. It writes results and
 * sets the instance status only when at least one problem was found; otherwise it just logs.
 */
package com.sydalia.smartune;

import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.SmtLogger;

import java.io.OutputStream;
import java.util.Enumeration;

public class ObjFindingsSingleInstance extends InstanceSmarTuneSingleInstance
{
    
    public ObjFindingsSingleInstance(String instanceID, String instanceName,String technologyID,String machineName, String runType) throws com.sydalia.smartune.util.SmtException
    {
        super(instanceID, instanceName,technologyID,machineName,runType);

    }
    
    
    /**
     * The dates must go into _id before moreThenMinInDBMS, which binds them as the query window.
     */
    public void checkInstance(int runID,String fromDate,
                                    String toDate,OutputStream ous,LoadBuilder lbb) throws com.sydalia.smartune.util.SmtException
        {
            Clocker.getInstance().setStartTime("instance", 
                                               "check", getClass().toString(), "checkInstance");
            SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.FINE, "-1", "Start checking instance id: %s, instance name: %s. Run Type: %s, Dates: %s - %s ",
                        new Object[] {_id.getInstanceID(),_id.getInstanceKey(),_instanceRunType, fromDate, toDate});

            //set the instance id dates
            _id.setFromDate(fromDate);
            _id.setToDate(toDate);
            // Runs before the gate, so a skipped window still leaves no problems or results from
            // the previous run.
            cleanInstance();
                
                
            // False either when the queried value is not above the minimum or when the lookup
            // fails, since moreThenMinInDBMS turns every exception into false.
            if (moreThenMinInDBMS()) {
      
                loadInstProblemsAndSymptoms();
                collectData(_instanceRunType);
                com.sydalia.smartune.util.FormulaTracerWrapper.getInstance().initilize();
                Enumeration probs = _problems.elements();
                com.sydalia.smartune.engine.Problem p = null;
                boolean found = false;
                while(probs.hasMoreElements())
                {
                    p = (com.sydalia.smartune.engine.Problem)probs.nextElement();
                    p.checkProblem(runID);
                    if(p.wasFound())
                    {
                        _problemsFound = true;
                        found = true;
                    }
                    // Effects are cleared after wasFound has been read, so each problem's found
                    // state is kept for getProblemsMaxRank below.
                    p.cleanEffects();
                }		
                com.sydalia.smartune.util.FormulaTracerWrapper.getInstance().flushData();
                // Only a problem found in this run writes results; _problemsFound stays true for
                // the caller across runs.
                if(found)
                { 			
                    _pwl.genereatePWXML(ous,_problems,_id,lbb,_instanceRunType);
                    int maxRank = getProblemsMaxRank(_problems);
                    com.sydalia.smartune.knowledgebase.KnowledgeBaseManager.getInstance().
                    setInstanceStatus(new Integer(_id.getInstanceID()), "", 3,null,runID,null,null,maxRank);
                }
            }
            else{
                // A skipped window is logged at FINE and the method still returns normally, with
                // nothing written and no status set.
                SmtLogger.getLogger(_logger_name, _id.getInstanceID()).
                    log(Level.FINE, "-1", "Instance: %s, in_oracle_time between: %s and %s was lower than the minimum (see SmarTune registry for value). Instance behavior check will not be performed for that hour.",
                    new Object[] {_id.getInstanceKey(), fromDate, toDate});
            }


            SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.FINE, "-1", "Finished checking instance id: %s, instance name: %s. Dates: %s - %s ",
                                                              new Object[] {_id.getInstanceID(),_id.getInstanceKey(),fromDate, toDate});
           
            Clocker.getInstance().setEndTime("instance",
                                                  "check", getClass().toString(),
                                                  "checkInstance");

        }

    /**
     * The run type is only logged; unlike the base version, no value is rejected.
     */
    public void collectData(String _instanceRunType) throws com.sydalia.smartune.util.SmtException
    {
        Clocker.getInstance().setStartTime("instance", 
                   "collect", getClass().toString(), "collectData");
        SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.FINE, "-1", " Start collecting data for instance: %s, according to run type: %s",
                new Object[] { _id.getInstanceKey(),_instanceRunType });

        _collectionManager.collectByName("Findings");

        Clocker.getInstance().setEndTime("instance", "collect", getClass().toString(), "collectData");
    }
    
}
