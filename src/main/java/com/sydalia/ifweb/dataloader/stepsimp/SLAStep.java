/*
 * Gives each record an SLA id by matching its URL against SLA rules, then comparing its wait
 * period with the yellow and red limits of the matched SLA definition. init loads both
 * repositories and must run before doStep. doStep calls findRuleID, which walks the rules in
 * repository order and returns the definition id of the first rule that matches, and
 * findSLAIDbyRuleID maps the wait period to 1, 2 or 3. When no rule matches, the configured
 * DEF_SLA is kept. Subclasses change the matched string by overriding getURL.
 */
package com.sydalia.ifweb.dataloader.stepsimp;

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

import java.util.Collection;
import java.util.Iterator;

/*
   functionality description:
   - checks the sla repository on incoming transaction's url to determine transaction's availibility.

   contract:
   input:
   - a record that has an URL field and a wait period field.
      output:
         - the same received record with a sla-id  long value.
   configuration:
   - sla-defs-repository and sla-rules-repository.
        
   note: 
   the first matching rule is used, so the rules should be provided by the sla rules repository in the order
   they should be checked (the most specific rules first).
        
   */

public class SLAStep extends AbstractStep {

    protected DataRepository drSLADefsRepository = null;
    protected DataRepository drSLARulesRepository = null;
    public String fieldURL = null;
    public String fieldWaitPeriod = null;
    public String fieldSLAID = null;
    public String dbFieldSLARule = null;
    public String dbFieldSLADefsIDInRules = null;
    public String dbFieldSLADefsID = null;
    public String dbFieldSLADefsYellow = null;
    public String dbFieldSLADefsRed = null;
    public String dbFieldEntityID = null;
    public String dbFieldTechnologyCode = null;
    /**
     * Only SLA definitions whose entity id and technology code equal these two strings are allowed
     * to match.
     */
    public String DEF_ENTITY_ID = null;
    public String DEF_TECH_CODE = null;
    /**
     * Parsed with Integer.parseInt on every record, so it must hold a decimal integer or doStep
     * throws NumberFormatException.
     */
    public String DEF_SLA = null;


    public void init(Conf conf) {
        super.init(conf);
        this.drSLADefsRepository = (DataRepository) InstanceFactory.newInstance(conf.getConf("sla-defs-repository"));
        this.drSLARulesRepository = (DataRepository) InstanceFactory.newInstance(conf.getConf("sla-rules-repository"));
        // Both repositories are reloaded once here, and a failure stops setup as an unchecked
        // DataLoaderRTException.
        try {
            this.drSLADefsRepository.reload();
            this.drSLARulesRepository.reload();
        } catch (DataRepositoryException drex) {
            throw new DataLoaderRTException(drex);
        }
    }

    public StepStatus doStep(Record record, Collection<Record> recordList) throws StepException {
        int slaID = Integer.parseInt(this.DEF_SLA);
        // Despite its name, this holds the SLA definition id read from the matching rule, or -1
        // when no rule matched.
        long ruleID = this.findRuleID(record);
        if (ruleID > -1) {
            long waitPeriod = record.getLongValue(this.fieldWaitPeriod);
            slaID = this.findSLAIDbyRuleID(ruleID, waitPeriod);
        }
        record.setLongValue(this.fieldSLAID, slaID);

        recordList.add(record);
        return StepStatus.OK;
    }

    protected int findRuleID(Record record) throws StepException {
        Iterator iterator = null;
        try {
            iterator = this.drSLARulesRepository.getAllDataRecords().iterator();
        } catch (DataRepositoryException ex) {
            throw new StepException(ex);
        }

        // PageSLAStep overrides getURL to join the path part, the splitter and the parameter part.
        String name = this.getURL(record);
        ReadOnlyRecord roRecord = null;
        // The first rule that passes isRuleMatch wins, so rule order in the repository decides
        // between overlapping patterns.
        while (iterator.hasNext()) {
            roRecord = (ReadOnlyRecord) iterator.next();
            if (isRuleMatch(roRecord, name))
                return (int) roRecord.getLongValue(this.dbFieldSLADefsIDInRules);
        }

        return -1;
    }

    protected boolean isRuleMatch(ReadOnlyRecord theRule, String name) throws StepException {
        // The definition check comes first, so a rule whose definition is missing or belongs to
        // another entity is skipped before its pattern is tried.
        return isDefsMatch(theRule.getLongValue(this.dbFieldSLADefsIDInRules)) && isRuleSyntaxMatch(name, theRule.getStringValue(this.dbFieldSLARule));
    }

    protected boolean isRuleSyntaxMatch(String name, String rule) {
        // The rule string is the pattern, and the name built by getURL is tested against it.
        Like like = new Like(rule, '\n', true);

        return like.compare(name);
    }

    protected boolean isDefsMatch(long defsID) throws StepException {
        ReadOnlyRecord roRecord = null;
        try {
            Record temp = this.drSLADefsRepository.newRecord();
            temp.setLongValue(this.dbFieldSLADefsID, defsID);
            roRecord = this.drSLADefsRepository.findByPK(temp);
        } catch (DataRepositoryException ex) {
            throw new StepException(ex);
        }

        // A null lookup result counts as no match, so it does not throw here.
        return roRecord != null && roRecord.getStringValue(this.dbFieldEntityID).equals(this.DEF_ENTITY_ID) && roRecord.getStringValue(this.dbFieldTechnologyCode).equals(this.DEF_TECH_CODE);
    }

    protected int findSLAIDbyRuleID(long slaDefsID, long waitPeriod) throws StepException {
        Record record0 = this.drSLADefsRepository.newRecord();
        record0.setLongValue(this.dbFieldSLADefsID, slaDefsID);
        ReadOnlyRecord record1 = null;
        try {
            record1 = this.drSLADefsRepository.findByPK(record0);
        } catch (DataRepositoryException drex) {
            throw new StepException(drex);
        }
        // Each comparison is strict. With yellow 2000, red 5000 and wait 3000, the first test
        // fails and the second returns 2. A wait of exactly 5000 returns 3.
        long yellow = record1.getLongValue(this.dbFieldSLADefsYellow);
        long red = record1.getLongValue(this.dbFieldSLADefsRed);
        if (waitPeriod < yellow)
            return 1;
        if (waitPeriod < red)
            return 2;
        return 3;

    }

    protected String getURL(Record record) {
        return record.getStringValue(this.fieldURL);
    }
}
