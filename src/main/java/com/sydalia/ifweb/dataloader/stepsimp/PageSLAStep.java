package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;

/**
 * Given record represents a single page, this step calculates its SLA id.
 * The SLA rules are matched against the page URL, which is built from the path part, the splitter and the parameter part of the
 * record.
 */

public class PageSLAStep extends SLAStep {
    //input
    /**
     * the fields in this place that are not given by SLAStep
     */

    public String fieldPathPart = null;

    public String fieldSplitter = null;
    public String fieldParmPart = null;



    /**
     * Concatenation of three field values; when there is no parameter part the splitter is left out,
     * and a missing splitter is treated as empty in the URL the rules are matched against.
     */
    protected String getURL(Record page) {
        String parmPart = page.getStringValue(fieldParmPart);
        if (parmPart == null) {
            return page.getStringValue(fieldPathPart);
        }
        String splitter = page.getStringValue(fieldSplitter);
        return page.getStringValue(fieldPathPart) + (splitter == null ? "" : splitter) + parmPart;
    }


}
