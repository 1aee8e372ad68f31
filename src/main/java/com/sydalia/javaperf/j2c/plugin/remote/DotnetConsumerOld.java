package com.sydalia.javaperf.j2c.plugin.remote;

import com.sydalia.insight.agents.collector.InsightConsumer;

/**
 * Consumer for "data-dn" packages in the old byte format. The .NET collector sends one table per
 * package in the same remote text format as the other old consumers, so the package is parsed as
 * InsightConsumer parses it and its rows are sent to the STS with the package's instance id and
 * slice time.
 */
public class DotnetConsumerOld extends InsightConsumer
{
}
