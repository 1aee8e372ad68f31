package com.sydalia.insight.shared.stc;

/**
 * Builds normalized topN stats from weighted records.
 */
public interface SmartLinkTopNNormalizationInterface
{

    /**
     * The weight is applied per record before finish() produces the normalized result.
     */
    public void addRecord(SmartlinkStsTopNRecord record, long weight);
    public void finish();
}
