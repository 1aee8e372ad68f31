package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.stepsimp.SplitterBuilderStep;

/*
 functionality description:
 -	gets any Serve Catch record and its service period is calculated from the following:
 o	Server Period
 o	Network Period


 validation checking:
 - none

 run statistics:
 - none

 error handling:
 - none

 code dependencey:
 SplitterBuilderStep

 contract:
 input
 - Entry
 - -
 configuration:  
 - SplitterBuilderSupport - Extendings should implement getServicePeriod() and fixSplittedRecord() to reflect the specific behavior
 of
 this format (NetworkPeriod+ServerPeriod) while fixing splitted requests.
 output result:
 - none
 output:
 - an outgoing record (using incoming record factory) split using the getServicePeriod()

 */


public class SCSplitterBuilderStep extends SplitterBuilderStep {

    // input fields
    public String fieldServerPeriod;
    public String fieldNetworkPeriod;


    //******************************* implementation of abstract methods *******************************//

    protected long getServicePeriod(Record record) throws StepException {
        // The service period used to split the record is the server period plus the network
        // period.
        return record.getLongValue(fieldServerPeriod) + record.getLongValue(fieldNetworkPeriod);
    }

    /**
     * Pieces keep their original server and network periods, so these fields are not divided
     * between branches.
     */
    protected void fixSplittedRecord(Record record) throws StepException {
        // we do not deal with network and server period for record pieces.
    }


}
