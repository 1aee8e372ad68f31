package com.sydalia.javaperf.j2c.plugin.remote;

import com.sydalia.insight.agents.collector.InsightConsumer;

/**
 * Consumer for "data-jr" packages in the old byte format. The payload is the remote text format
 * the old consumers share (records split by "rrr@rrr", the first one "table fff@fff columns"
 * with columns split by "ccc@ccc", the others values split by "fff@fff", "null" for a null value
 * and "iid@iid" for the instance id), so the package is parsed as InsightConsumer parses it and
 * its rows are sent to the STS with the package's instance id and slice time.
 */
public class J2eeConsumer extends InsightConsumer
{
}
