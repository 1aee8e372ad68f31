/*
 * Immutable SLA result: request counts in the red, yellow and green buckets, plus the red and
 * yellow thresholds in seconds.
 */
package com.sydalia.oracle.fp;

public final class SlaResponse {

    public final float red;
    public final float yellow;
    public final float green;
    public final float redThreshold;
    public final float yellowThreshold;

    public SlaResponse(float red, float yellow, float green, float redThreshold, float yellowThreshold) {
        this.red = red;
        this.yellow = yellow;
        this.green = green;
        this.redThreshold = redThreshold;
        this.yellowThreshold = yellowThreshold;
    }
}
