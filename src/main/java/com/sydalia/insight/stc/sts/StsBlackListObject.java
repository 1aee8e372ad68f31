/*
 * Counts how often one instance ID is reported, starting at one. The instance counts as
 * blacklisted once the count reaches a threshold read from the environment settings. After that,
 * increments are ignored.
 */
package com.sydalia.insight.stc.sts;

import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;

public class StsBlackListObject {

    private String instanceID;
    private int counter;
    private int counterThreshold = Env.get("stc.sts-black-list-counter-threshold", EnvDefaults.STS_BLACK_LIST_COUNTER_THRESHOLD);

    public StsBlackListObject(final String instanceID) {
        this.instanceID = instanceID;
        this.counter = 1;
    }

    public String getInstanceID() {
        return instanceID;
    }

    public void incrementCounter() {
        if (!isBlackListed()) {
            this.counter++;
        }
    }

    /**
     * With a threshold of 3, the constructor sets the count to 1, and the second increment brings
     * it to 3, which makes this true.
     */
    public boolean isBlackListed() {
        if (this.counter >= this.counterThreshold) {
            return true;
        } else {
            return false;
        }
    }

    public int getCounter() {
        return counter;
    }


}
