package com.sydalia.api.dataloader.steps;

import com.sydalia.api.dataloader.infra.record.MaintenanceRecord;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.topic.LoopDebugTopicInterface;
import com.sydalia.api.dataloader.topic.MaintenanceRecordTopicInterface;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.dataloader.topic.TopicMgr;
import com.sydalia.api.dataloader.utilities.LoggerContextInterface;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is the topic subscriber whose responsability is to manage the step flow.
 * On initiation it creates each step in the chain and store in into an internal array
 * When a doStep() call is invoked. The record is send through the step chain 
 * and the result is returned.
 *
 * On subscription it subscribes itself and each one of its steps to the TopicMgr.
 */
public class StepManager extends AbstractStatistics implements Step, MaintenanceRecordTopicInterface{

    /**
     * The array holder for holding the Step pointers according to the steps flow.
     */
    protected Step[] arrStep = null;
    /**
     * The maintenance record that will be injected to the begin of the step flow.
     */
    protected MaintenanceRecord maintenanceRecord;
    
    /**
     * The init mehtod manages over the config file to create the steps according to tje configuration
     */
    public void init(Conf aConf) {
        
        // A "maintenance-record" section is optional; without one sendMaintenanceRecord does
        // nothing.
        initMaintenanceRecord(aConf);

        Conf stepFlowConf = aConf.getConf("step-flow");
        
        List<Conf> stepList = stepFlowConf.getConfsList("step");
        
        // The statistics holder is named after the configured name, or the short class name if
        // there is none.
        super.init(getName(aConf));

        int listSize = stepList.size();
        
        //correctly sized goodyness
        arrStep = new Step[listSize];
        
        Conf stepConf = null;
        
        for ( int i = 0; i < listSize; i++) {
            stepConf = stepList.get(i);
            // The array order follows the order of the "step" entries in the configuration, and
            // records flow through the steps in that order.
            arrStep[i] = (Step)InstanceFactory.newInstance(stepConf);
        }
    }

    private void initMaintenanceRecord(Conf aConf){
        try{
            this.maintenanceRecord = (MaintenanceRecord)InstanceFactory.newInstance(aConf.getConf("maintenance-record"));
        }catch(ConfigurationException e){
            //configuration does not define a maintenance record
            this.maintenanceRecord = null;
        }
    }
    /**
     * The method iterates on the step array and pass each record to the next level
     * recieved from the previous level until the end of the list.
     */
    public StepStatus doStep(Record aRecordIn, Collection<Record> aRecordsOutLineCollection) throws StepException {
        StepStatus stepStatus = StepStatus.OK;
        
        startDebugHolder();
        
        // Every step runs on all records the previous step produced, so one input can fan out or
        // be dropped. For example, 1 record split into 2 means the next step is called twice.
        List<Record> listIn = new LinkedList<Record>();
        
        listIn.add(aRecordIn);
        
        List<Record> listOut = new LinkedList<Record>();
        
        List<Record> listTemp = null;
        
        List<Record> listStepOut = new LinkedList<Record>();
        
        StepStatus status = null;
        
        Record currRecord = null;
        
        Iterator<Record> iterator0 = null;
        
        Step[] curArrStep = null;
        
        //get step flow according to record - dynamic steps flow support.
        curArrStep = getStepArray(aRecordIn);
        
        if( curArrStep != null ) {
            
            for ( int i = 0; i < curArrStep.length; i++) {
                iterator0 = listIn.iterator();
                while (iterator0.hasNext()){
                    currRecord = iterator0.next();
                    // Each step call gets a fresh output buffer, so a failed call adds nothing to
                    // listOut.
                    listStepOut.clear();
                    // Maintenance records go to handleMaintenanceRecord, so they skip the step
                    // logic and its timing.
                    if(currRecord instanceof MaintenanceRecord){
                        status = curArrStep[i].handleMaintenanceRecord(currRecord,listStepOut);
                    }else{
                        if(curArrStep[i] instanceof LoopDebugTopicInterface) {
                                ((LoopDebugTopicInterface)curArrStep[i]).startDebugHolder();
                        }
                        status = curArrStep[i].doStep(currRecord,listStepOut);
                        if(curArrStep[i] instanceof LoopDebugTopicInterface) {
                                ((LoopDebugTopicInterface)curArrStep[i]).stopDebugHolder();
                        }
                    }
                    
                    // OK is upgraded to OK_WITH_DEBUG once; a failure status already recorded is
                    // never overwritten.
                    if(status.isDebug() && stepStatus.isOK()) {
                        //change accumulated status from ok to ok with debug
                        //(leave any other status as they are)
                        stepStatus = StepStatus.OK_WITH_DEBUG;
                    }

                    if(status.isOK()){
                        listOut.addAll(listStepOut);
                    } else {
                        // A failure only drops this record's output; remaining records and steps
                        // still run, and the call returns the last failure status.
                        Logger.severe("9010019", curArrStep[i].getClass().getName(), status.getMessage());
                        Logger.config("9010048", curArrStep[i].getClass().getName(), status.getMessage(), currRecord);
                        stepStatus = new StepStatus("Step faliure. status = " + status.getMessage());
                    }
                }
                
                // listIn and listOut swap roles, and the old input list is cleared for reuse as
                // the next output buffer.
                listTemp = listIn;
                listIn = listOut;
                listOut = listTemp;
                listOut.clear();
                listTemp = null;
            }
            // The top-level callers pass no collection and keep no output.
            if (aRecordsOutLineCollection != null) {
                aRecordsOutLineCollection.addAll(listIn);
            }
        } else {
            // An empty array still counts as success here; only a null flow is reported as a
            // failure.
            stepStatus = new StepStatus("Step Manager: Step flow is empty!!!");
        }
        
        /* 
         * Collect statistics.
         * The stopDebutHolder method should be invoked before we report to the user.
         */
        if(stepStatus.isOK()) {
            // On failure the timing is not stopped, so a failed run is not counted as completed.
            stopDebugHolder();
        }

        // Records left after the last step are in listIn and have been added to
        // aRecordsOutLineCollection.
        return stepStatus;
    }

    public void subscribe(TopicMgr aTopicMgr) {
        
        //subscribe statistics if required.
        aTopicMgr.subscribe(this);
        
        // Each step subscribes itself, so nested StepManagers register their own steps
        // recursively.
        for (int i = 0; i < arrStep.length; i++ ) {
            arrStep[i].subscribe(aTopicMgr);
        }
    }
    
    //the step flow for the record; subclasses may filter it per record
    protected Step[] getStepArray(Record aRecord) {
        // Every record shares the same full flow; DynamicStepManager overrides this per record.
        return arrStep;
    }
    
    public boolean shouldRun(ReadOnlyRecord aConfRecord) {
        return true; //stepManager is always true.
    }
    
    protected String getName(Conf aConf) {
        String Name = aConf.getString("name",null);
        if (Name == null) {
            Name = this.getClass().getName();
            //remove package info.
            Name = Name.substring(Math.max(0,Name.lastIndexOf('.')+1));
        }
        return Name;
    }

    /**
     * This default implementation just recirc self
     */
    public StepStatus handleMaintenanceRecord(Record aMaintenaincerecord, Collection<Record> aRecordsToRcirc) throws StepException {

        // A nested StepManager passes maintenance records on instead of running its own steps on
        // them.
        aRecordsToRcirc.add(aMaintenaincerecord);

        return StepStatus.OK;
    }

    /**
     * sends the maintenance record to the steps.
     */
    public void sendMaintenanceRecord() throws TopicException{
        
        //nothing to send it
        if(this.maintenanceRecord == null){
            Logger.trace(LoggerContextInterface.DL_STATISTICS, Logger.FINE, "9010151");
            return;
        }
        
        //create new intance of the maintenance record
        Record maintenanceRecordToSend = this.maintenanceRecord.createNew();
        
        //create a collection for step response.
        Collection<Record> outputRecords = new ArrayList<Record>();
        
        //send it recursivly 'to it self'
        try {
            // The record goes through the whole flow; anything the steps return is discarded.
            doStep(maintenanceRecordToSend, outputRecords);
        } catch (StepException se) {
            throw new TopicException(se);
        }
    }
}
