/*
 * Marks each record green, yellow or red against SLA thresholds. The step scans the rules
 * repository for the first rule that carries the configured RFC indication, whose definition has
 * the default entity and technology, and whose pattern matches the record's transaction name. That
 * definition's yellow and red thresholds then rank the record's wait period. With no matching
 * rule, the configured default SLA id is used instead.
 */
package com.sydalia.sap.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepository;
import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.shared.util.collection.Like;
import com.sydalia.api.dataloader.utilities.DataLoaderRTException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Collection;
import java.util.Iterator;

public class SLAStep extends AbstractStep
{
	
	protected DataRepository drSLADefsRepository = null;
	protected DataRepository drSLARulesRepository = null;
        
        /**
         * Record field names: the transaction name and wait period are read, and one of the three
         * SLA fields is set to 1 for a recognised SLA id.
         */
        public String fieldTranName= null;
        public String fieldWaitPeriod= null;
        
        public String fieldRedSLA= null;
        public String fieldYellowSLA= null;
        public String fieldGreenSLA= null;

        
        /**
         * Column names in the rules and definitions repositories.
         */
        public String dbFieldSLARule= null;
        public String dbFieldSLADefsIDInRules= null;
        public String dbFieldSLADefsID= null;
        public String dbFieldSLADefsYellow= null;
        public String dbFieldSLADefsRed= null;
        public String dbFieldEntityID= null;
        public String dbFieldTechnologyCode= null;
        
        public String dbRFCIndication= null;
        
        /**
         * Values that rules and definitions must equal to be used; DEF_SLA is an integer SLA id
         * parsed on every call.
         */
        public String DEF_ENTITY_ID= null;
        public String DEF_TECH_CODE= null;
        public String DEF_SLA= null;
        
        public String RFC_IND= null;
	
	@Override
	public void init(Conf conf)
	{
		super.init(conf);
		
		drSLADefsRepository = (DataRepository)
			InstanceFactory.newInstance(conf.getConf("sla-defs-repository"));
		drSLARulesRepository = (DataRepository)
			InstanceFactory.newInstance(conf.getConf("sla-rules-repository"));
		
		
		try
		{
			drSLADefsRepository.reload();
			drSLARulesRepository.reload(); 			
		}
		catch (DataRepositoryException drex)
		{
			throw new DataLoaderRTException(drex); 
		}
	}

	public StepStatus doStep(Record record, Collection<Record> recordList)
		throws StepException
	{
            Logger.trace(Logger.FINEST,"SLAStep::doStep before");
		
            // DEF_SLA must parse as an int, or parseInt throws NumberFormatException; it remains
            // the result when no rule matches.
            int slaID = Integer.parseInt(DEF_SLA);
            long ruleID = findRuleID(record);

            if (ruleID > -1)  
            {
                // The wait period is multiplied by 1000 before being compared to the thresholds;
                // e.g. 3.5 becomes 3500.
                double waitPeriod = record.getDoubleValue(fieldWaitPeriod) * 1000;
                slaID = findSLAIDbyRuleID(ruleID,waitPeriod);
            }

            // 1 sets the green field, 2 the yellow field and 3 the red field to 1; any other id
            // sets nothing, and the other two fields are left untouched.
            switch (slaID)
            {
              case 1: record.setDoubleValue(fieldGreenSLA,1);
                      break;
              case 2: record.setDoubleValue(fieldYellowSLA,1);
                      break;
              case 3: record.setDoubleValue(fieldRedSLA,1);
            }
                 
            recordList.add(record);
            Logger.trace(Logger.FINEST,"SLAStep::doStep after");
            
            return StepStatus.OK;
	}
	
	/**
	 * Loop all rule, and find the first rule that matched.
	 * 
	 * @param record
	 * @return SLA defs id of the matched rule, or -1 if no rule matched
	 */
	protected int findRuleID(Record record) throws StepException
	{

            Iterator iterator = null;
            try{
                // Rules are tried in repository iteration order, so when several match, the first
                // one wins.
                iterator = drSLARulesRepository.getAllDataRecords().iterator();    	}catch(DataRepositoryException ex){
                        throw new StepException(ex);
                    }    	

            String name = record.getStringValue(fieldTranName);
            ReadOnlyRecord roRecord = null;
            while (iterator.hasNext())
            {
                    roRecord = (ReadOnlyRecord)iterator.next();
                    // Rules whose RFC indication differs from RFC_IND are skipped before any
                    // definition or pattern check.
                    if(roRecord.getStringValue(this.dbRFCIndication).equals(this.RFC_IND)){
                        if (isRuleMatch(roRecord,name)) return (int)roRecord.getLongValue(dbFieldSLADefsIDInRules);
                    }
            }
            return -1;
	}
	
	/**
	 * @param theRule
	 * @param name
	 * @return true if the rule's defs match and the name matches the rule's pattern
	 * @throws StepException 
	 */
	protected boolean isRuleMatch(ReadOnlyRecord theRule,String name) throws StepException
	{
		// The definition check runs first, so the pattern is only evaluated for rules whose
		// definition matches.
		return isDefsMatch(theRule.getLongValue(dbFieldSLADefsIDInRules)) && isRuleSyntaxMatch(name,theRule.getStringValue(dbFieldSLARule));	
	}
	
	protected boolean isRuleSyntaxMatch(String name, String rule)
	{
        Like like = new Like(rule, '\n',true);
        return like.compare(name);
	}
		
	/**
	 * 
	 * @param defsID
	 * @return true if the defs exists and has the default entity id and technology code
	 * @throws StepException 
	 */
	protected boolean isDefsMatch(long defsID) throws StepException
	{
        ReadOnlyRecord roRecord = null;
		try
		{
			// Only the key column is set on the probe record, which is all a primary key lookup
			// uses.
			Record temp = drSLADefsRepository.newRecord();
			temp.setLongValue(dbFieldSLADefsID, defsID);
			roRecord = drSLADefsRepository.findByPK(temp);
			
			if (roRecord == null)return false;			
			
			return roRecord.getStringValue(dbFieldEntityID).equals(DEF_ENTITY_ID) && roRecord.getStringValue(dbFieldTechnologyCode).equals(DEF_TECH_CODE);
		}
		catch (DataRepositoryException ex)
		{
			throw new StepException(ex);
		}
	}
	
	/**
	 * Maps a scaled wait period to an SLA id: below yellow gives 1, from yellow up to below red
	 * gives 2, and red or more gives 3; e.g. yellow 2000 and red 5000 with 3500 gives 2.
	 */
	protected int findSLAIDbyRuleID(long slaDefsID,  double waitPeriod) throws StepException
	{
        Record defsKeyRecord = drSLADefsRepository.newRecord();
        defsKeyRecord.setLongValue(dbFieldSLADefsID,slaDefsID);
        
        
        // get SLA defs for the rule
        ReadOnlyRecord loadedDefsRecord = null;
        try
        {
            // isDefsMatch already looked up this same key successfully while the rule was being
            // selected.
            loadedDefsRecord = drSLADefsRepository.findByPK(defsKeyRecord);
        }
        catch (DataRepositoryException drex)
        {
            throw new StepException(drex);
        }
        
        long yellow = loadedDefsRecord.getLongValue(dbFieldSLADefsYellow);
        long red = loadedDefsRecord.getLongValue(dbFieldSLADefsRed);

	
        if (waitPeriod < yellow) return 1;
        if (waitPeriod < red) return 2;
        return 3;        
	}
	
	
}
