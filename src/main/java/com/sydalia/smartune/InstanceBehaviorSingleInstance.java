/*
 * Checks one instance's problems over a date window, but only when a value queried for that window
 * exceeds a registry minimum, and collects a fixed set of named collections. It replaces
 * checkInstance and collectData from InstanceSmarTuneSingleInstance. checkInstance stores the
 * dates in the shared InstanceData and clears the previous run's state, then asks
 * moreThenMinInDBMS whether to go on. Only then does it load problems, call this class's
 * collectData and check each problem; if any problem was found, it writes results and sets the
 * instance status.
 */
package com.sydalia.smartune;

import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.io.OutputStream;
import java.util.Enumeration;

public class InstanceBehaviorSingleInstance extends InstanceSmarTuneSingleInstance
{
    
        public InstanceBehaviorSingleInstance(String instanceID, String instanceName,String technologyID,String machineName, String runType) throws com.sydalia.smartune.util.SmtException
        {
            super(instanceID, instanceName,technologyID,machineName,runType);
        }
    
    
        /**
         * The steps match the base checkInstance except that loading, collection and checking sit
         * behind the minimum check. The dates must be set first because moreThenMinInDBMS binds
         * them from _id into its query.
         */
        public void checkInstance(int runID,String fromDate,
                                    String toDate,OutputStream ous,LoadBuilder lbb) throws SmtException
        {
            Clocker.getInstance().setStartTime("instance", "check",
                             getClass().toString(), "checkInstance");
            SmtLogger.getLogger(_logger_name, _id.getInstanceID()).
                    log(Level.FINE, "-1", "Start checking instance id: %s, instance name: %s. Run Type: %s, Dates: %s - %s ",
                        new Object[] {_id.getInstanceID(),_id.getInstanceKey(),_instanceRunType, fromDate, toDate});

            //set the instance id dates
            _id.setFromDate(fromDate);
            _id.setToDate(toDate);

            // Cleaning happens before the gate. A window that fails the minimum therefore still
            // leaves _problems and the result lists empty rather than holding the previous run's
            // data.
            cleanInstance();
            // This is false both when the queried value is not above the minimum and when the
            // lookup or query throws. Such errors skip the check for this window instead of
            // reaching the caller.
            if (moreThenMinInDBMS()) {
                loadInstProblemsAndSymptoms();
                collectData(_instanceRunType);
                com.sydalia.smartune.util.FormulaTracerWrapper.getInstance().initilize();
                // Hashtable enumeration order is not defined, so problems are checked in no fixed
                // order. cleanEffects runs only after wasFound has been read for that problem.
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
                    p.cleanEffects();
                }		
                com.sydalia.smartune.util.FormulaTracerWrapper.getInstance().flushData();
                // Only a problem found in this run writes results; _problemsFound stays true for
                // the caller across runs.
                if(found)
                { 			
                    _pwl.genereatePWXML(ous,_problems,_id,lbb,_instanceRunType);
                    int maxRank = getProblemsMaxRank(_problems);

                    // The rank passed is the highest rank among found problems, taken from the
                    // same _problems table that was just written out.
                    com.sydalia.smartune.knowledgebase.KnowledgeBaseManager.getInstance().
                    setInstanceStatus(new Integer(_id.getInstanceID()), "", 3,null,runID,null,null,maxRank);
                }
            }
            else{
                // Logged at FINE only: skipping a window is a normal outcome, not an error, and
                // checkInstance still returns normally.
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
         * The run type argument is only logged here. Unlike the base version, no run type is
         * rejected.
         */
        public void collectData(String _instanceRunType) throws SmtException
        {
            Clocker.getInstance().setStartTime("instance",
                                               "collect", getClass().toString(), "collectData");
            SmtLogger.getLogger(_logger_name, _id.getInstanceID()).log(Level.FINE, "-1", " Start collecting data for instance: %s, according to run type: %s",
                 new Object[] {_id.getInstanceKey(),_instanceRunType});

            // The product code is compared ignoring case. For any other code no collection is
            // requested, and the method returns after recording the end time.
            if(SmartuneContext.getInstance().getFocalPointProductCode().equalsIgnoreCase("OR")){
                _collectionManager.collectByName("Events");
                _collectionManager.collectByName("InstanceData");
                _collectionManager.collectByName("Statistics");	
                _collectionManager.collectByName("StructureChange");
            }
            Clocker.getInstance().setEndTime("instance", "collect", getClass().toString(), "collectData");
        }

}
