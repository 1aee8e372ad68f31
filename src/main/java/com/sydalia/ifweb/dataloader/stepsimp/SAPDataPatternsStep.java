package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.api.sharedutil.configuration.Conf;

import java.util.Collection;

/*
 functionality description:
 - replace the variable part of sap traffic points with %

 validation checking:
 - none

 run statistics:
 - none

 error handling:
 - none

 code dependencey:
 - none

 contract:
 input
 - a record with a path part
 output result:
 - none
 output:
 - the same record, with its path part replaced for sap traffic points

 */

public class SAPDataPatternsStep extends AbstractStep {

    // input fields
    public String fieldPathPart = null;


    //******************************* other private members *******************************//
    private static final String SAP_PREFIX = "/sap";

    public void init(Conf conf) {
        super.init(conf);
    }

    //******************************* implementation of abstract methods *******************************//


    public StepStatus doStep(Record page, Collection<Record> list) throws StepException {
        String newUrl = null;
        String currUrl = page.getStringValue(fieldPathPart);
        // everything after the /sap prefix up to and including the first ')' is replaced with %
        int sapStartLoc = currUrl.toLowerCase().indexOf(SAP_PREFIX);
        if (sapStartLoc != -1) {
            int secondParenthesisLoc = currUrl.indexOf(")");
            // A ")" before the prefix does not count, and the URL is then kept as is.
            if (secondParenthesisLoc > sapStartLoc) {
                // The 4 is the length of "/sap", so the prefix keeps its original letter case.
                newUrl = currUrl.substring(0, sapStartLoc + 4) + "%" + currUrl.substring(secondParenthesisLoc + 1);
            } else {
                // no closing parenthesis after the prefix, the url is kept
                newUrl = currUrl;
            }
            // The field is only written back when the prefix was found.
            page.setStringValue(fieldPathPart, newUrl);
        }

        list.add(page);
        return StepStatus.OK;
    }


}
