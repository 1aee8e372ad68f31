/*
 * Binds newly seen URLs to rules. It loads a rule repository and a URL-binding repository at init.
 * For each record flagged as a new URL, it scans the rules in repository order. The first rule
 * whose pattern matches the record's URL or title produces one inserted binding row. Every record
 * is passed on unchanged with status OK.
 */
package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepository;
import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.dataloader.utilities.DataLoaderRTException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.shared.util.collection.Like;

import java.util.Collection;
import java.util.Iterator;


public class BTStep extends AbstractStep {

    protected DataRepository drBTRuleRepository = null;

    protected DataRepository drBTURLRepository = null;

    protected Record btRecord = null;

    /**
     * Overwritten for each record, so it only reflects the record most recently processed.
     */
    protected boolean bIsNewURL = false;

    public String fieldURL = null;

    public String fieldTitle = null;

    public String fieldIsNewURL = null;

    public String fieldURLID = null;

    public String dbFieldRuleType = null;

    public String dbFieldWorkOnType = null;

    public String dbFieldRegExp = null;

    public String dbFieldRuleID = null;

    public String dbFieldTransID = null;

    public String dbFieldBTURLRuleID = null;

    public String dbFieldBTURLTransID = null;

    public String dbFieldBTURLURLID = null;


    public void init(Conf conf) {
        super.init(conf);

        drBTRuleRepository = (DataRepository) InstanceFactory.newInstance(conf
                .getConf("bt-rules-repository"));
        drBTURLRepository = (DataRepository) InstanceFactory.newInstance(conf
                .getConf("bt-url-repository"));
        try {
            drBTRuleRepository.reload();
            drBTURLRepository.reload();
        } catch (DataRepositoryException drex) {
            throw new DataLoaderRTException(drex);
        }

        // One binding record is reused for every insert; addNewBTURLBind overwrites all three id
        // columns each time.
        btRecord = drBTURLRepository.newRecord();
    }

    public StepStatus doStep(Record record, Collection<Record> recordList)
            throws StepException {

        // Only a value of exactly 1 marks the URL as new; any other value skips binding.
        bIsNewURL = (record.getLongValue(fieldIsNewURL) == 1);

        if (bIsNewURL) {
            bindBTtoPage(record);
        }

        recordList.add(record);
        return StepStatus.OK;
    }

    protected void bindBTtoPage(Record record) throws StepException {

        Iterator<ReadOnlyRecord> iterator = null;
        try {
            // Rules are tried in whatever order the repository returns them. Because the loop
            // returns on the first match, a URL gets at most one binding per record.
            iterator = drBTRuleRepository.getAllDataRecords().iterator();
        } catch (DataRepositoryException ex) {
            throw new StepException(ex);
        }

        String url = record.getStringValue(fieldURL);
        String title = record.getStringValue(fieldTitle);

        ReadOnlyRecord roRecord = null;
        while (iterator.hasNext()) {
            roRecord = iterator.next();
            if (isRuleMatch(roRecord, url, title)) {
                addNewBTURLBind(roRecord, record);
                return;
            }
        }
    }

    protected boolean isRuleMatch(ReadOnlyRecord roRecord, String url,
            String title) {

        int ruleType = (int) roRecord.getLongValue(dbFieldRuleType);
        int workOnKey = (int) roRecord.getLongValue(dbFieldWorkOnType);
        String regExp = roRecord.getStringValue(dbFieldRegExp);

        // Rule type 1 is an exact match. Work-on key 1 compares the URL ignoring case, and key 2
        // compares the title case-sensitively.
        if ((ruleType == 1)
                && (((workOnKey == 1) && url.equalsIgnoreCase(regExp))
                || ((workOnKey == 2) && title.equals(regExp)))) {
            return true;
        }


        Like like = new Like(regExp, '\n', true);
        // Rule type 2 tests the same URL or title against the expression through Like. Any other
        // rule type or work-on key returns false.
        if ((ruleType == 2)
                && (((workOnKey == 1) && like
                        .compare(url))
                || ((workOnKey == 2) && like.compare(title)))) {
            return true;
        }

        return false;
    }

    protected void addNewBTURLBind(ReadOnlyRecord roRecord, Record recored)
            throws StepException {

        // The binding row holds the rule id and the trans id copied from the matched rule, plus
        // the URL id from the input record.
        btRecord.setLongValue(dbFieldBTURLRuleID, roRecord
                .getLongValue(dbFieldRuleID));

        btRecord.setLongValue(dbFieldBTURLTransID, roRecord
                .getLongValue(dbFieldTransID));

        btRecord.setLongValue(dbFieldBTURLURLID, recored
                .getLongValue(fieldURLID));

        try {
            // Insert errors surface as StepException, which aborts the record's step.
            drBTURLRepository.insert(btRecord);
        } catch (DataRepositoryException ex) {
            throw new StepException(ex);
        }
    }
}
