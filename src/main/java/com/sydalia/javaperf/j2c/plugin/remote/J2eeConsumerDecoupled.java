package com.sydalia.javaperf.j2c.plugin.remote;

import com.sydalia.insight.agents.collector.InsightDecoupledConsumer;

/**
 * Consumer for "data-jr" packages in the new structured format: the J2EE agent sends its tables
 * ready for the STS, so every table of the package is injected with the package's instance id and
 * slice time. Null values come back from the package as the text "null", so the rows go through
 * the same conversion as InsightDecoupledConsumer ("null" to null, "iid@iid" to the instance id).
 */
public class J2eeConsumerDecoupled extends InsightDecoupledConsumer
{
}
