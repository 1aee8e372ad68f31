package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;

import java.util.Collection;

/*
 input:
 - page record and a list
 output:
 - a record including added aggregate fields

 note:

 This step is preparing the incoming Pages by adding fields to them that can be summed later for Aggregates creation: page view
 counters (extended or basic, according to the collector type), an abandon counter, a text period counter, period sums and
 SLA counters (one for each SLA ID) that their sum determine the availability.
 */

public class PrepareAggregatesStep extends AbstractStep {

    //    input:
    public String fieldStartTime;
    public String fieldCollectorType;
    public String fieldSLAID;
    public String fieldAbandon;
    public String fieldTextPeriod;
    public String fieldWaitPeriod;
    public String fieldThinkPeriod;
    public String fieldRenderingPeriod;
    public String fieldBranchStartTime;

    //    additional columns:
    public String fieldPageView; // 1, if this is a Page
    public String fieldExtendedPageView; // 1 if this is ViewPort Detailed Page, 0 ow
    public String fieldBasicPageView; // 1 if this is Viewport Summary Page, 0 ow
    public String fieldAbandonCount; // 1 if it is an abandon
    public String fieldTPCount;
    public String fieldSumTextPeriod;
    public String fieldSumWaitPeriod;
    public String fieldSumThinkPeriod;
    public String fieldSumRenderingPeriod;
    public String fieldSLAUnknown;
    public String fieldSLAOK;
    public String fieldSLAWarning;
    public String fieldSLASevere;

    //    consts used for better readability
    protected static final long WATCH = 3;
    protected static final long WATCH_UNSUPPORTED = 4;

    //    implementation of abstract methods
    public StepStatus doStep(Record record, Collection<Record> recordList) throws StepException {
        // outgoing fields
        record.setDoubleValue(fieldPageView, 1);
        long collectorType = record.getLongValue(fieldCollectorType);
        // Only the WATCH collector type feeds the extended page view and the period sums;
        // WATCH_UNSUPPORTED and every other value fall into the basic branch.
        if (collectorType == WATCH) {
            record.setDoubleValue(fieldExtendedPageView, 1);
            record.setDoubleValue(fieldBasicPageView, 0);
            if (record.getLongValue(fieldTextPeriod) > 0) {
                record.setDoubleValue(fieldTPCount, 1);
            } else {
                record.setDoubleValue(fieldTPCount, 0);
            }
            record.setLongValue(fieldSumTextPeriod, record.getLongValue(fieldTextPeriod));
            record.setLongValue(fieldSumWaitPeriod, record.getLongValue(fieldWaitPeriod));
            record.setLongValue(fieldSumRenderingPeriod, record.getLongValue(fieldRenderingPeriod));
        } else // any other collector type enters the summary aggregates only
        {
            record.setDoubleValue(fieldExtendedPageView, 0);
            record.setDoubleValue(fieldBasicPageView, 1);
            record.setDoubleValue(fieldTPCount, 0);
            // now we don't want textPeriod, waitPeriod and renderingPeriod columns for non viewport pages
            record.setLongValue(fieldSumTextPeriod, 0);
            record.setLongValue(fieldSumWaitPeriod, 0);
            record.setLongValue(fieldSumRenderingPeriod, 0);
        }

        // Any positive abandon value counts once, so the count stays 0 or 1 whatever the value.
        if (record.getLongValue(fieldAbandon) > 0) {
            record.setDoubleValue(fieldAbandonCount, 1);
        } else {
            record.setDoubleValue(fieldAbandonCount, 0);
        }

        // All four counters are reset first, so an SLA ID outside 0 to 3 leaves them all at 0 and
        // the page counts in no SLA bucket.
        record.setDoubleValue(fieldSLAUnknown, 0);
        record.setDoubleValue(fieldSLAOK, 0);
        record.setDoubleValue(fieldSLAWarning, 0);
        record.setDoubleValue(fieldSLASevere, 0);


        long SLAIDValue = record.getLongValue(fieldSLAID);

        // The long is cast to int before switching, so values beyond the int range wrap and may
        // land on a case.
        switch ((int) SLAIDValue) {
            case 0:
                record.setDoubleValue(fieldSLAUnknown, 1);
                break;
            case 1:
                record.setDoubleValue(fieldSLAOK, 1);
                break;
            case 2:
                record.setDoubleValue(fieldSLAWarning, 1);
                break;
            case 3:
                record.setDoubleValue(fieldSLASevere, 1);
                break;
        }

        recordList.add(record);
        return StepStatus.OK;
    }
}
