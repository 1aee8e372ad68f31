package com.sydalia.api.dataloader.steps;

/**
 * Class that is used as return value for all the steps
 */
public class StepStatus {
    /**
     * Status is tested by identity, so only these two instances count as OK. Any other StepStatus,
     * even one built with the message "ok", is a failure.
     */
    public final static StepStatus OK = new StepStatus("ok");

    public final static StepStatus OK_WITH_DEBUG = new StepStatus("ok-with-debug");

    String msg = null;

    public StepStatus( String aMSG ) {
        msg = aMSG;
    }

    public String getMessage() {
        return msg;
    }

    public boolean isOK() {
        return ( ( this == OK ) || ( this == OK_WITH_DEBUG ) );
    }

    //true only for the ok status that also requests debug output
    public boolean isDebug() {
        // True only for the shared OK_WITH_DEBUG instance.
        return ( this == OK_WITH_DEBUG );
    }
}
