package com.sydalia.api.dataloader.steps;

import com.sydalia.api.dataloader.infra.record.Record;

import java.util.Collection;

/**
 * A test step that fills derived fields of the record and passes it on.
 */
public class TestLogicStep extends AbstractStep {
    /**
     * returns the start time of the logic
     */
    public String startTime; 
    /**
     * returns the domain name
     */
    public String domainName;
    /**
     * return the url name
     */
    public String url;
    
    /**
     * The domain id set in a record for the domain identifier
     */
    public String domainID;
    /**
     * The url id set in a record for the url identifier
     */
    public String urlID;
    /**
     * The timestamp set in a record for the time. Calculated from the startTime round for 15 minutes
     */
    public String timestamp;

    public String instanceID;

    /**
     * The number of pageviews in the specific step
     * this is not multiple accumulation, the pageView is counted with one...
     * or it should not even be used.
     */
    public String pageViewSum;
    /**
     * The number of extended pageviews in the specific step
     * this is not multiple accumulation, the pageView is counted with one...
     * or it should not even be used.
     */
    public String extendedPageViewSum;
    /**
     * The number of basic pageviews in the specific step
     * this is not multiple accumulation, the pageView is counted with one...
     * or it should not be used.
     */
    public String basicPageViewSum;
    
    /**
     * the waiting period field.
     */
    public String waitPeriod;

    /**
     * {@inheritDoc}
     * 
     */
    public StepStatus doStep(Record aRecord, Collection<Record> aOutRecords) throws StepException {
        
       //timestamp rounded down to 15 minutes (900000 ms)
       aRecord.setLongValue(timestamp, ((aRecord.getLongValue(startTime) / 900000L) * 900000L));
       
       aRecord.setLongValue(pageViewSum, 1L);
       aRecord.setLongValue(extendedPageViewSum, 1L);
       aRecord.setLongValue(waitPeriod, 7000L);

       String aDomainName = aRecord.getStringValue(domainName);
       String aURL = aRecord.getStringValue(url);
       //String does not support a hash on long...
       long longDomainId = aDomainName.hashCode();
       // A null url or domain value throws a NullPointerException here.
       long longURLId = aURL.hashCode();

       // Set domain and url ids
       aRecord.setLongValue(domainID,longDomainId);
       aRecord.setLongValue(urlID,longURLId);

       aOutRecords.add(aRecord);
        
        return StepStatus.OK;
    }
}
