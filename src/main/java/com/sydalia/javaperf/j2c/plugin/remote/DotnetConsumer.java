package com.sydalia.javaperf.j2c.plugin.remote;

import com.sydalia.insight.agents.collector.InsightDecoupledConsumer;

/**
 * Consumer for "data-dn" packages in the new structured format: every table the .NET collector
 * put in the package is injected into the STS with the package's instance id and slice time.
 * Null values come back from the package as the text "null", so the rows go through the same
 * conversion as InsightDecoupledConsumer ("null" to null, "iid@iid" to the instance id).
 */
public class DotnetConsumer extends InsightDecoupledConsumer
{
}
