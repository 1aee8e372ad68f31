/*
 * Old-format online consumer for technology "WW" and its www path.
 */
package com.sydalia.insight.shared.stc.consumer;

public class SmartlinkWebConsumerOld extends AbstractSmarlinkConsumerOld{

    public SmartlinkWebConsumerOld ()
    {
        super(true, "WW", "products/www/data/sts");
    }

}
