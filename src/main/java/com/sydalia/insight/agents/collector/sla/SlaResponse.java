/*
 * Carries the red, yellow and green request counts of one classification along with the thresholds
 * that were applied.
 */
package com.sydalia.insight.agents.collector.sla;

public class SlaResponse {

    public float red, yellow, green;
    public float redThreshold, yellowThreshold;

    public SlaResponse(float red, float yellow, float green, Sla slaDefinition)
    {
        this.red = red;
        this.yellow = yellow;
        this.green = green;
        // Divided by 1000 because getSla compares these thresholds against 1000 * totalTime /
        // request.
        redThreshold = (float)slaDefinition.red/1000;
        yellowThreshold = (float)slaDefinition.yellow/1000;
    }

    public SlaResponse(float red, float yellow, float green, float redThreshold, float yellowThreshold)
    {
        this.red = red;
        this.yellow = yellow;
        this.green = green;
        this.redThreshold = redThreshold;
        this.yellowThreshold = yellowThreshold;
    }
}
