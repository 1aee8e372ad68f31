/*
 * Scales a record's time-period field by the ratio of page views to a counter. init reads all
 * three field names from configuration, and the period field is the one named "name".
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class PeriodSumOutputParser implements OutputParserInterface {

    public String pageViewFieldName;  
    public String counterFieldName;  
    public String timePeriodFieldName;
    
    public void init(Conf conf) {
        pageViewFieldName = conf.getString("page-view-field-name");
        counterFieldName = conf.getString("counter-field-name");
        timePeriodFieldName = conf.getString("name");
     }

    public String parse(Record record) {
        
            String result = null;
            double pageView = record.getDoubleValue(pageViewFieldName);
            double counter = record.getDoubleValue(counterFieldName);
            long timePeriod = record.getLongValue(timePeriodFieldName);

            // With a positive counter the result is pageView × (timePeriod / counter), computed in
            // double and truncated toward zero: 3 × (100 / 4) = 75. A zero or negative counter
            // returns the period unscaled.
            if (counter > 0) {
                result = String.valueOf((long) (pageView * (timePeriod / counter)));
            } else {
                result = String.valueOf(timePeriod);
            }
            return result;
        }
    
}
